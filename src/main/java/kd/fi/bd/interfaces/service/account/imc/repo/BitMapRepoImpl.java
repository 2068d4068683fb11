/*
 * Each add sets the index in its org's bitset and in its leaf flag's bitset; ofOrgs combines org
 * bitsets with OR.
 */
package kd.fi.bd.interfaces.service.account.imc.repo;

import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

// Bitmaps of the repo's indexes per org and per leaf flag.
public class BitMapRepoImpl {

    private final Map<Long, BitSet> orgBitMap = new HashMap<>();
    private final Map<Boolean, BitSet> leafBitMap = new HashMap<>();

    void add(int idx, long orgId, boolean leaf) {
        orgBitMap.computeIfAbsent(orgId, k -> new BitSet()).set(idx);
        leafBitMap.computeIfAbsent(leaf, k -> new BitSet()).set(idx);
    }

    /**
     * Returns a new BitSet that callers may change; unknown org ids are skipped and an empty
     * collection gives an empty set. For example, with org 1 at {0,2} and org 2 at {1}, ids
     * [1,2,9] give {0,1,2}.
     */
    public BitSet ofOrgs(Collection<Long> orgIds) {
        BitSet bits = new BitSet();
        for (Long orgId : orgIds) {
            BitSet orgBits = orgBitMap.get(orgId);
            if (orgBits != null) {
                bits.or(orgBits);
            }
        }
        return bits;
    }
}
