// Stand-in for the host platform: the kind of a message shown to the user.
package kd.bos.form;

public enum MessageTypes {
    Default
}
