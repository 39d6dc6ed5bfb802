package com.taltaro.cityss;

/**
 * Shared constants; both base URLs currently hold the same value.
 */
public class Constantes
{
	//NOTIFICACIONES
	public static final String actionOpenNotification = "openNotification";

	public static final String URL_BASE_CENTRAL = "http://cityapi.example/App_Cityss-Project-context-root/jersey/";//URL base de servicio Jersey central

	public static final String URL_BASE_DEBUG = "http://cityapi.example/App_Cityss-Project-context-root/jersey/";//URL base de servicio Jersey debug

	/**
	 * Log tag used by the application's debug output.
	 */
	public static final String APP_TAG = "cityidentity";
}
