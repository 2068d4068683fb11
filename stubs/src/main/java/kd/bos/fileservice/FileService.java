// Stand-in of the host platform (kd.bos): the file server, storing uploads and answering with their path.
package kd.bos.fileservice;

public interface FileService {
    String upload(FileItem item);
}
