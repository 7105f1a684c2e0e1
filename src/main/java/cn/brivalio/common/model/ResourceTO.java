/*
 * Bean for one SDK resource, filled by Jackson from server JSON in OpenApiService and by
 * ResourceDAO from its table.
 */
package cn.brivalio.common.model;

public class ResourceTO {
	/**
	 * Each constant carries an int code returned by getType; Library is 1.
	 */
	public enum ResourceType {
		Library(1);

		private final int type;

		ResourceType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	private Long id;
	private String name;
	private Integer version;
	private String filePath;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
