/*
 * Finds a property through the metadata cache: the entity name selects the cached data entity
 * type, which then resolves the key.
 */
package kd.fi.bd.business.service.metadata.impl;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.fi.bd.business.service.metadata.IMetadataService;

public class MetadataServiceImpl implements IMetadataService {
	@Override
	public IDataEntityProperty findProperty(String entity, String key) {
		return EntityMetadataCache.getDataEntityType(entity).findProperty(key);
	}
}
