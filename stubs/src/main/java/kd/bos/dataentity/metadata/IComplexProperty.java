// Stand-in for the host platform: a property holding one object of another type.
package kd.bos.dataentity.metadata;

public interface IComplexProperty extends IDataEntityProperty {
    IDataEntityType getComplexType();
}
