// Stand-in for the host platform: the main node of a query entity's design.
package kd.bos.metadata.entity;

public class QueryEntity extends EntityItem {
}
