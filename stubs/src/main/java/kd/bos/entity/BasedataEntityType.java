// Stand-in for the host platform: the type of a base-data entity, with its number and name properties.
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {
    private String numberProperty;
    private String nameProperty;
    private int masteridType;
    private String masteridPropName;

    public BasedataEntityType(String name) {
        super(name);
    }

    public String getNumberProperty() {
        return numberProperty;
    }

    public void setNumberProperty(String numberProperty) {
        this.numberProperty = numberProperty;
    }

    public String getNameProperty() {
        return nameProperty;
    }

    public void setNameProperty(String nameProperty) {
        this.nameProperty = nameProperty;
    }

    public int getMasteridType() {
        return masteridType;
    }

    public void setMasteridType(int masteridType) {
        this.masteridType = masteridType;
    }

    public String getMasteridPropName() {
        return masteridPropName;
    }

    public void setMasteridPropName(String masteridPropName) {
        this.masteridPropName = masteridPropName;
    }
}
