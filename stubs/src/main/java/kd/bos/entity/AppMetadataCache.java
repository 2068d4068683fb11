// Stand-in of the host platform (kd.bos): applications by number (records of bos_devportal_bizapp).
package kd.bos.entity;

import host.Store;

public class AppMetadataCache {
    public static AppInfo getAppInfo(String number) {
        return Store.all("bos_devportal_bizapp").stream().filter(o -> number.equals(o.getString("number")))
                .map(o -> new AppInfo(String.valueOf(o.getPkValue()))).findFirst().orElse(new AppInfo(number));
    }

    public record AppInfo(String getId) {}
}
