/*
 * Declares storage of account-table data versions: latest id, read, create, and setting the data
 * URL.
 */
package kd.fi.bd.interfaces.service.account.imc.ver;

public interface IMCVersionDAO {

    long queryLastedVerId(long acctTableId);

    IMCVersion queryByID(long verId);

    long create(long acctTableId);

    void updateDataUrl(long verId, String dataUrl);
}
