package no.quanevan.trust.common.japplets.version;

public final class ArtifactVersion {
	public static final String ARTIFACT_VERSION = "1.0.0-SNAPSHOT";
	public static final String ARTIFACT_NAME = "common.japplets";

	private ArtifactVersion() {
	}

	/**
	 * Prints the artifact name and version.
	 *
	 * @param args an array of {@link java.lang.String} objects.
	 */
	public static final void main(String[] args) {
		// Output is the name and version joined by a hyphen, e.g.
		// "common.japplets-1.0.0-SNAPSHOT".
		System.out.println(ARTIFACT_NAME + "-" + ARTIFACT_VERSION);
	}
}
