package model;

import java.io.Serializable;

/**
 * Playback state of the item being cast.
 */
public class MediaStatus implements Serializable {
}
