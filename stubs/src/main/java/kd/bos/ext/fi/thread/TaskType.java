// Stand-in of the host platform (kd.bos): kinds of background thread work.
package kd.bos.ext.fi.thread;

public enum TaskType {
    GL_REPORT_EXPORT_ALL_BACKGROUND_MONITOR
}
