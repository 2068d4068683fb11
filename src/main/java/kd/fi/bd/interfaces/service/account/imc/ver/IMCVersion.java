/*
 * Holds one version's data URL, fixed at construction and only read afterwards.
 */
package kd.fi.bd.interfaces.service.account.imc.ver;

public class IMCVersion {

    private final String dataUrl;

    public IMCVersion(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public String getDataUrl() {
        return dataUrl;
    }
}
