package kd.fi.bd.interfaces.service.account.imc.repo;

// A version of a table's accounts held in memory: ids and master ids by index, and the bitmaps of the indexes.
public class IMCRepoImpl {

    private final long[] ids;
    private final long[] mIds;
    private final BitMapRepoImpl bitMapRepo = new BitMapRepoImpl();

    public IMCRepoImpl(int size) {
        ids = new long[size];
        mIds = new long[size];
    }

    public void set(int idx, long id, long mId, long orgId, boolean leaf) {
        ids[idx] = id;
        mIds[idx] = mId;
        bitMapRepo.add(idx, orgId, leaf);
    }

    public long getNthId(int idx) {
        return ids[idx];
    }

    public long getNthMId(int idx) {
        return mIds[idx];
    }

    public BitMapRepoImpl getBitMapRepo() {
        return bitMapRepo;
    }
}
