// Stand-in for the host platform: the flags of a field.
package kd.bos.entity.property;

public interface IFieldHandle {
    boolean isExportable();

    boolean isSysField();
}
