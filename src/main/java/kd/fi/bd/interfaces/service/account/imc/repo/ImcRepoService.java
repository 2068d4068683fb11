/*
 * Declares a per-table, per-version store of in-memory repos: run a function on one, put one, test
 * for one, or drop all of a table's repos.
 */
package kd.fi.bd.interfaces.service.account.imc.repo;

import java.util.function.Function;

public interface ImcRepoService {

    <R> R executeWithRepo(long acctTableId, long verId, Function<IMCRepoImpl, R> fn);

    void putRepo(long acctTableId, long verId, IMCRepoImpl repo);

    boolean hasRepo(long acctTableId, long verId);

    void closeImcRepo(long acctTableId) throws Exception;
}
