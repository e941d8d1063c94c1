// Stand-in for the host platform: the kind of design metadata MetadataDao reads.
package kd.bos.metadata.dao;

public enum MetaCategory {
    Form,
    Entity
}
