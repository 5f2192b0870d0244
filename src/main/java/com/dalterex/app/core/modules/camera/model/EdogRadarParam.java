package com.dalterex.app.core.modules.camera.model;

/**
 * The e-dog and radar detector settings of a camera that has them.
 */
public class EdogRadarParam {
}
