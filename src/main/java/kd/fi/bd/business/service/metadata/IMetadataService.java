/*
 * Declares lookup of one property of a named entity by its key.
 */
package kd.fi.bd.business.service.metadata;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface IMetadataService {
	IDataEntityProperty findProperty(String entity, String key);
}
