/*
 * An empty interface; implementors take on no methods.
 */
package kd.fi.bd.interfaces.service.account.imc;

public interface ICalculateBitMapService {
}
