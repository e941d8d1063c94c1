// Stand-in for the host platform: the main node of a bill's or base data's entity design.
package kd.bos.metadata.entity;

public class BaseEntity extends EntityItem {
}
