/*
 * Declares no members of its own; the factory builds it under ICalculateBitMapService.
 */
package kd.fi.bd.business.service.account.imc.impl;

import kd.fi.bd.interfaces.service.account.imc.ICalculateBitMapService;

public class CalculateBitMapServiceImpl implements ICalculateBitMapService {
}
