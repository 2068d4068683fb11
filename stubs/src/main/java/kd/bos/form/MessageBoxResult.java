// Stand-in of the host platform (kd.bos): the answer to a confirmation.
package kd.bos.form;
public enum MessageBoxResult { Yes, No, Cancel }
