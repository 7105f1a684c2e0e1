/*
 * Order data for a payment request. OpenApiService.createOtherOrder sends gameServerId, spId and
 * extInfo as form fields, and String.valueOf turns a null id into the text null.
 */
package cn.brivalio.common.model;

public class OtherOrderTO {
	private String orderId;
	private Long gameServerId;
	private Long spId;
	private String extInfo;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public Long getGameServerId() {
		return gameServerId;
	}

	public void setGameServerId(Long gameServerId) {
		this.gameServerId = gameServerId;
	}

	public Long getSpId() {
		return spId;
	}

	public void setSpId(Long spId) {
		this.spId = spId;
	}

	public String getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}
}
