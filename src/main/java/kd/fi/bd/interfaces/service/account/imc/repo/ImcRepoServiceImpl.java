/*
 * Repos live in a static two-level concurrent map, table id to version id to repo, shared by every
 * instance. executeWithRepo resolves the version first, so zero means the latest one; putRepo and
 * hasRepo use the version id exactly as given.
 */
package kd.fi.bd.interfaces.service.account.imc.repo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import kd.fi.bd.business.service.account.imc.impl.IMCAccInitServiceImpl;
import kd.fi.bd.interfaces.service.account.imc.InMemComputingDataHelper;

// The loaded repos per account table and version; a missing one is built on first use.
public class ImcRepoServiceImpl implements ImcRepoService {

    private static final Map<Long, Map<Long, IMCRepoImpl>> REPOS = new ConcurrentHashMap<>();

    @Override
    public <R> R executeWithRepo(long acctTableId, long verId, Function<IMCRepoImpl, R> fn) {
        long ver = InMemComputingDataHelper.verOf(acctTableId, verId);
        // computeIfAbsent applies the build at most once per version key, and concurrent calls for
        // the same key may block until it finishes rather than build a second time.
        return fn.apply(repos(acctTableId).computeIfAbsent(ver, v -> new IMCAccInitServiceImpl(acctTableId, v).build()));
    }

    @Override
    public void putRepo(long acctTableId, long verId, IMCRepoImpl repo) {
        repos(acctTableId).put(verId, repo);
    }

    @Override
    public boolean hasRepo(long acctTableId, long verId) {
        return repos(acctTableId).containsKey(verId);
    }

    @Override
    public void closeImcRepo(long acctTableId) {
        // Drops every version of the table; the next access starts from an empty inner map.
        REPOS.remove(acctTableId);
    }

    private static Map<Long, IMCRepoImpl> repos(long acctTableId) {
        // Creates the inner map on first touch, so even hasRepo on an unknown table adds an empty
        // entry.
        return REPOS.computeIfAbsent(acctTableId, k -> new ConcurrentHashMap<>());
    }
}
