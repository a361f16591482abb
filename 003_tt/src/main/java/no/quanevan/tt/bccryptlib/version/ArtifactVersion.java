/*
 * Holds the artifact name and version as constants; main prints them joined by a hyphen.
 */
package no.quanevan.tt.bccryptlib.version;

public final class ArtifactVersion {
    /**
     * A private constructor stops instances of this constants-only class.
     */
    private ArtifactVersion() {}
    public final static String ARTIFACT_VERSION = "2.1.7-SNAPSHOT";
    public final static String ARTIFACT_NAME = "bccryptlib";
    public final static void main(String[] args) {
        System.out.println(ARTIFACT_NAME + "-" + ARTIFACT_VERSION);
    }
}
