package com.dalterex.libs.transport.model;

/**
 * A reply parsed into one object, held in data.
 */
public class ObjectResult extends DataResponse {
}
