/*
 * Holds a base URL and joins relative paths onto it by plain concatenation, adding no separator.
 */
package velvinia.lordelor.facefeaturelib.fetch;

public class EventUrl {
	
	String baseUrl;
	public static String eventFeaturesPath = "GetEventFeatures.do";
	
	public EventUrl(String baseUrl){
		this.baseUrl = baseUrl;
	}
	
	public String buildUrl(String path) {
		return  this.baseUrl + path;
	}
	
	public String getBaseUrl() {
		return this.baseUrl;
	}
}
