/*
 * Describes one entry of the Configs_app list: a country's name, code and IP, a type string, the
 * configuration text and an is_openvpn flag. Gson fills each of these from its annotated key.
 */
package com.belvetra.org.mdl;

import com.google.gson.annotations.SerializedName;

public class ConfigAppItems {
	@SerializedName("country_name")
	private String countryName;

	@SerializedName("is_openvpn")
	private boolean isOpenvpn;

	@SerializedName("country_code")
	private String countryCode;

	@SerializedName("country_ip")
	private String countryIp;

	/**
	 * The type is kept as free text, and nothing here restricts its values.
	 */
	@SerializedName("type")
	private String type;

	@SerializedName("config_content")
	private String configContent;

	public void setCountryName(String countryName){
		this.countryName = countryName;
	}

	public String getCountryName(){
		return countryName;
	}

	public void setIsOpenvpn(boolean isOpenvpn){
		this.isOpenvpn = isOpenvpn;
	}

	/**
	 * A missing is_openvpn key reads as false here.
	 */
	public boolean isIsOpenvpn(){
		return isOpenvpn;
	}

	public void setCountryCode(String countryCode){
		this.countryCode = countryCode;
	}

	public String getCountryCode(){
		return countryCode;
	}

	public void setCountryIp(String countryIp){
		this.countryIp = countryIp;
	}

	public String getCountryIp(){
		return countryIp;
	}

	public void setType(String type){
		this.type = type;
	}

	public String getType(){
		return type;
	}

	public void setConfigContent(String configContent){
		this.configContent = configContent;
	}

	public String getConfigContent(){
		return configContent;
	}
}
