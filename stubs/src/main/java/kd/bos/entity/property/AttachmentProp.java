// Stand-in for the host platform: an attachment field (holds the attachment's path).
package kd.bos.entity.property;

public class AttachmentProp extends FieldProp {
    public AttachmentProp(String name) {
        super(name, String.class, "");
    }
}
