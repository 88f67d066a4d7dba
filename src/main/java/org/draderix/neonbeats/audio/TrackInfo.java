/*
 * One playlist entry: a file path plus its display name.
 */
package org.draderix.neonbeats.audio;

import java.nio.file.Path;

public record TrackInfo(Path path, String displayName) {}
