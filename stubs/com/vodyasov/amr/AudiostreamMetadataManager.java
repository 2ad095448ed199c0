package com.vodyasov.amr;

/**
 * Stand-in for the AMR stream-metadata library, which no registry here serves. The app only takes
 * the instance and stops it; nothing in the app starts a metadata fetch, so stop has nothing to end.
 */
public class AudiostreamMetadataManager {
    private static final AudiostreamMetadataManager instance = new AudiostreamMetadataManager();

    public static AudiostreamMetadataManager getInstance() {
        return instance;
    }

    public void stop() {
    }
}
