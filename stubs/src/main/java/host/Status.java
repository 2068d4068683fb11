// Stand-in of the host platform (kd.bos): a form status.
package host;
public enum Status { ADDNEW, EDIT }
