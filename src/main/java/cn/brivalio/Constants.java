package cn.brivalio;

public class Constants {
	/** 0 and 1 are test environments; 2 is the one whose domains are all set. */
	private static final int ENVIRONMENT_TYPE = 2;

	public static int getEnvironmentType() {
		return ENVIRONMENT_TYPE;
	}
}
