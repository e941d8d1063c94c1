// Stand-in for the host platform: a property holding a multilingual value.
package kd.bos.dataentity.metadata;

public interface ILocaleProperty extends IDataEntityProperty {
}
