/*
 * Bridges native game code to the App Center SDK: the constructor starts the SDK with Analytics
 * and Distribute, and most public methods forward one call to it. Values the SDK returns at once
 * are returned directly. Enabled-state queries, enable toggles and the install id are asynchronous
 * and report back through the static native callbacks declared at the end. Event properties arrive
 * as JSON strings and are turned into a string map or typed EventProperties by the two private
 * converters. Custom properties share one accumulated set that is resent whole on each change.
 */
package com.microsoft.appcenter.ue4;

import android.app.Activity;
import android.app.Application;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.CustomProperties;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.analytics.EventProperties;
import com.microsoft.appcenter.distribute.Distribute;
import com.microsoft.appcenter.utils.AppCenterLog;
import com.microsoft.appcenter.utils.async.AppCenterConsumer;
import com.microsoft.appcenter.utils.context.UserIdContext;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCenterWrapper{
	static final String SERVICE_NAME = "AppCenterWrapper";

	public static final String LOG_TAG = "AppCenterAppCenterWrapper";

	private Activity gameActivity = null;
	private Application gameApplication = null;
	/**
	 * Accumulates every custom property set through the setters, so each send repeats all earlier
	 * keys along with the new one.
	 */
	private CustomProperties nCustomProperties = null;

	/**
	 * Starts the SDK at once on the Activity's Application, so the other methods depend on this
	 * constructor having run.
	 */
	public AppCenterWrapper(Activity gameAct, String appSecret){
		gameActivity = gameAct;
		gameApplication = gameAct.getApplication();
		nCustomProperties = new CustomProperties();

		AppCenter.start(gameApplication, appSecret, Analytics.class, Distribute.class);
	}

	//Properties Key -> Value
	private Map<String,String> GetStringPropertiesMapFromJSonString(String jsonString) {
		// A null string or an empty JSON object yields null rather than an empty map, and that
		// null is passed on to trackEvent.
		if(jsonString == null) return null;

		Map<String,String> props = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);

			if(jsonObject.length() ==0) return null;

			props = new HashMap<String, String>();
			Iterator<String> keyIt = jsonObject.keys();
			while(keyIt.hasNext()) {
				String key = keyIt.next();
				// Android's getString coerces non-string values, so {"level":3} is stored as level
				// -> "3".
				String value = jsonObject.getString(key);
				props.put(key, value);
			}
		} catch (JSONException e) {
			// On a parse error props is still null; if a later step throws, the entries copied so
			// far are returned.
			AppCenterLog.error(LOG_TAG, "GetStringPropertiesMapFromJSonString Convert Json Failed!", e);
		}

		return props;
	}

	public String      Misc_getSdkVersion(){
		return AppCenter.getSdkVersion();
	}
	//set the log level for AppCenter logging
	public void      Misc_setLogLevel(final int logLevel){
		AppCenter.setLogLevel(logLevel);
	}

	public int      Misc_getLogLevel(){
		return AppCenter.getLogLevel();
	}

	/**
	 * Each typed setter adds or replaces Key in the shared set and then sends the whole set, so a
	 * repeated key keeps only its latest value.
	 */
	public void      Misc_setCustomPropertyAsString(String Key, String Value){
		nCustomProperties.set(Key, Value);
		AppCenter.setCustomProperties(nCustomProperties);
	}
	public void      Misc_setCustomPropertyAsBool(String Key, boolean Value){
		nCustomProperties.set(Key, Value);
		AppCenter.setCustomProperties(nCustomProperties);
	}
	public void      Misc_setCustomPropertyAsInt(String Key, int Value){
		nCustomProperties.set(Key, Value);
		AppCenter.setCustomProperties(nCustomProperties);
	}
	public void      Misc_setCustomPropertyAsLong(String Key, long Value){
		nCustomProperties.set(Key, Value);
		AppCenter.setCustomProperties(nCustomProperties);
	}
	public void      Misc_setCustomPropertyAsFloat(String Key, float Value){
		nCustomProperties.set(Key, Value);
		AppCenter.setCustomProperties(nCustomProperties);
	}
	public void      Misc_setCustomPropertyAsDouble(String Key, double Value){
		nCustomProperties.set(Key, Value);
		AppCenter.setCustomProperties(nCustomProperties);
	}
	/**
	 * UTCDate is milliseconds since the epoch, wrapped in a Date.
	 */
	public void Misc_setCustomPropertyAsUTCDate(String Key, long UTCDate) {
		Date dt = new Date(UTCDate);
		nCustomProperties.set(Key, dt);

		AppCenter.setCustomProperties(nCustomProperties);
	}
	/**
	 * A fresh set is used so only the clear is sent. The key is cleared in the shared set too, so
	 * the next setter call sends the clear again, not the old value.
	 */
	public void      Misc_clearCustomProperty(String Key){
		nCustomProperties.clear(Key);
		CustomProperties properties = new CustomProperties();
		properties.clear(Key);
		AppCenter.setCustomProperties(properties);
	}
	public boolean Misc_isConfigured() {
		return AppCenter.isConfigured();
	}
	/**
	 * Nothing is returned here; the answer arrives later through nativeOnMiscIsEnabled when the
	 * SDK's future completes.
	 */
	public void Misc_isEnabled() {
		AppCenter.isEnabled().thenAccept(new AppCenterConsumer<Boolean>() {
			@Override
			public void accept(Boolean isEnabled) {
				nativeOnMiscIsEnabled(isEnabled);
			}
		});
	}
	public void Misc_setEnabled(boolean isenabled) {
		// nativeOnMiscSetEnabled carries no value and only signals that the change has been
		// applied.
		AppCenter.setEnabled(isenabled).thenAccept(new AppCenterConsumer<Void>() {
			@Override
			public void accept(Void aVoid) {
				nativeOnMiscSetEnabled();
			}
		});
	}
	public void Misc_getInstallId() {
		AppCenter.getInstallId().thenAccept(new AppCenterConsumer<UUID>() {
			@Override
			public void accept(UUID uuid) {
				// The UUID is passed in its standard 36-character string form.
				nativeOnMiscGetInstallId(uuid.toString());
			}
		});
	}
	public void Misc_SetUserId(String userId){
		AppCenter.setUserId(userId);
	}
	public String Misc_GetUserId(){
		// Reads the id from the SDK's user id context instead of through an AppCenter getter.
		return UserIdContext.getInstance().getUserId();
	}
	public String Misc_GetDateString(long utcDate) {
		// Date.toString formats the instant in the device's default time zone.
		return new Date(utcDate).toString();
	}
	public long Misc_GetDateNow() {
		Date date = Calendar.getInstance().getTime();
		// Adds the default zone's offset at this instant to epoch milliseconds, so at UTC+2 the
		// result is the UTC value plus 7,200,000 ms, which is local wall-clock time in
		// milliseconds.
		return date.getTime() + TimeZone.getDefault().getOffset(date.getTime());
	}

	/*  Analytics API Support  */
	public void Analytics_isEnabled(){
		Analytics.isEnabled().thenAccept(new AppCenterConsumer<Boolean>() {
			public void accept(Boolean isEnabled) {
				nativeOnAnalyticsIsEnabled(isEnabled);
			}
		});
	}

	public void Analytics_setEnabled(boolean isenabled){
		Analytics.setEnabled(isenabled).thenAccept(new AppCenterConsumer<Void>() {
			public void accept(Void data) {
				nativeOnAnalyticsSetEnabled();
			}
		});
	}

	public void Analytics_pause() {
		Analytics.pause();
	}
	public void Analytics_resume() {
		Analytics.resume();
	}

	public void Analytics_tackEvent(String eventName) {
		Analytics.trackEvent(eventName);
	}
	public void Analytics_tackEvent_StringProperties(String eventName, String jsonString) {
		Analytics.trackEvent(eventName, GetStringPropertiesMapFromJSonString(jsonString));
	}
	/**
	 * persistFlag is forwarded unchanged as the trackEvent flags argument.
	 */
	public void Analytics_tackEvent_StringProperties(String eventName, String jsonString, int persistFlag) {
		Analytics.trackEvent(eventName, GetStringPropertiesMapFromJSonString(jsonString), persistFlag);
	}
	public void Analytics_tackEvent_TypeProperties(String eventName, String jsonString) {
		Analytics.trackEvent(eventName, Analytics_makeEventProperties(jsonString));
	}
	public void Analytics_tackEvent_TypeProperties(String eventName, String jsonString, int persistFlag) {
		Analytics.trackEvent(eventName, Analytics_makeEventProperties(jsonString), persistFlag);
	}
	/**
	 * Picks a typed setter from each value's runtime class name. On a JSON error it returns
	 * whatever was set before the failure, possibly nothing.
	 */
	private EventProperties Analytics_makeEventProperties(String jsonString) {
		EventProperties props = new EventProperties();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			Iterator<String> keyIt = jsonObject.keys();
			while(keyIt.hasNext())
			{
				String key = keyIt.next();
				Object objValue = jsonObject.get(key);
				String typeName = objValue.getClass().getSimpleName();
				switch(typeName) {
					case "String":
						props.set(key, (String)objValue);
						break;
					case "Double":
						props.set(key, ((Double)objValue).doubleValue());
						break;
					// Whole JSON numbers parse as Integer or Long, and both are stored as long, so
					// {"score":3} sets score to 3L. Fractional numbers arrive as Double.
					case "Integer":
					case "Long":
						props.set(key, ((Number)objValue).longValue());
						break;
					case "Boolean":
						props.set(key, ((Boolean)objValue).booleanValue());
						break;
					case "JSONObject":
						// dates arrive as {"date": <millis>}
						JSONObject dateObj = (JSONObject)objValue;
						// getLong throws if "date" is missing, which jumps to the catch, so keys
						// not yet visited are dropped.
						long utcDate = dateObj.getLong("date");
						Date dt = new Date(utcDate);
						props.set(key, dt);
						break;
					default:
						// Other value types, such as arrays, are logged and skipped without
						// stopping the loop.
						AppCenterLog.error(LOG_TAG, "Analytics_makeEventProperties Not Supported Value Type!(" + typeName +")");
						break;
				}
			}
		} catch (JSONException e) {
			AppCenterLog.error(LOG_TAG, "Analytics_makeEventProperties Convert Json Failed!", e);
		}

		return props;
	}


	/**
	 * As with the other queries, the answer comes back through nativeOnDistributeIsEnabled.
	 */
	public void Distribute_isEnabled() {
		Distribute.isEnabled().thenAccept(new AppCenterConsumer<Boolean>() {
			@Override
			public void accept(Boolean isEnabled){
				nativeOnDistributeIsEnabled(isEnabled);
			}
		});
	}

	public void Distribute_setEnabled(boolean isEnabled){
		Distribute.setEnabled(isEnabled).thenAccept(new AppCenterConsumer<Void>(){
			@Override
			public void accept(Void data){
				nativeOnDistributeSetEnabled();
			}
		});
	}

	public int Distribute_getUpdateTrack(){
		return Distribute.getUpdateTrack();
	}

	public void Distribute_checkForUpdate(){
		Distribute.checkForUpdate();
	}

	private String GetNotNullString(String value){
		return GetNotNullString(value, "");
	}

	/**
	 * Returns SubValue only when value is null; any non-null value, even an empty one, is returned
	 * as is.
	 */
	private String GetNotNullString(String value, String SubValue){
		if(value == null) return SubValue;
		return value;
	}

	///////////////////////////////////////////////////////////////
	//Callbacks Native CPP Functions
	public static native void nativeOnMiscIsEnabled(boolean Value);
	public static native void nativeOnMiscSetEnabled();
	public static native void nativeOnMiscGetInstallId(String Value);
	public static native void nativeOnSetMaxStorageSize(boolean Value);

	/**
	 * These are implemented in native code; if the native library has not registered them when a
	 * callback fires, the JVM throws UnsatisfiedLinkError.
	 */
	public static native void nativeOnAnalyticsIsEnabled(boolean Value);
	public static native void nativeOnAnalyticsSetEnabled();

	public static native void nativeOnDistributeIsEnabled(boolean Value);
	public static native void nativeOnDistributeSetEnabled();
}
