/*
 * Three arrays of resources, one per kind of change; the tests pass empty arrays, not null.
 */
package com.peldelia.ext.runtime.resource.model;

/**
 * The resources added, modified and removed since the last load.
 */
public interface IResourceCollection {

	IModelResource[] addedModel();

	IModelResource[] modifiedModel();

	IModelResource[] removedModel();
}
