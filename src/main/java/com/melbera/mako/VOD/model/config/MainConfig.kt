/*
 * Loads the app-wide remote configuration and holds it in a singleton. init first reads the
 * environment, device type, app version and an optional override URL. Only when the version is
 * non-blank does it fetch the config JSON on the IO dispatcher, from a URL chosen by environment,
 * flavor and device type, with %VERSION% replaced. A JSON reply is split into the footer, params,
 * sources and version-alert objects, and only after that is the isAbroad endpoint from sources
 * queried. Error replies from either request are kept in messageType, and isReady reports whether
 * params, sources and footer differ from their empty defaults.
 */
package com.melbera.mako.VOD.model.config

import android.content.Context
import android.util.Log
import com.melbera.mako.VOD.BuildConfig
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.model.VersionControlAlert
import com.melbera.mako.VOD.model.bottomNavigationBar.Footer
import com.melbera.mako.VOD.model.settings.Settings
import com.jalnovan.kscore.helpers.NetworkManager
import com.jalnovan.kscore.helpers.NetworkResponse
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.twelvePlusCore.model.MessageType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object MainConfig {

    const val TAG = "configLogic"

    /**
     * True only when the isAbroad endpoint replies with JSON whose isAbroad is 1. Any other value,
     * or a non-JSON reply, sets it to false.
     */
    var isAbroad= false
        private set
    private var isTablet= false
    /**
     * Set from the last ResponseError of either request. A later success does not reset it.
     */
    var messageType= MessageType.UNSET
        private set
    /**
     * Fixed when the object is first used: true when the build flavor name contains
     * "international".
     */
    private val internationalConfig: Boolean
    var isProd=true
        private set
    private var appVersion=""
    /**
     * When blank, getUrl picks the URL. Otherwise this preference value is used, and it still gets
     * %VERSION% replaced.
     */
    private var configUrl=""


    /**
     * %VERSION% is replaced with appVersion in initConfig. These four are used when isProd is
     * true.
     */
    private val prodUrl_IL_Mobile="https://apps.config-server.example/mobile/config/12Plus/android/mobile/%VERSION%/mainConfig.json"
    private val prodUrl_IL_Tablet="https://apps.config-server.example/mobile/config/12Plus/android/mobile/%VERSION%/mainConfig_tablet.json"
    private val prodUrl_Int_Mobile="https://apps.config-server.example/mobile/config/12Plus/android/mobile/%VERSION%/mainConfig_international.json"
    private val prodUrl_Int_Tablet="https://apps.config-server.example/mobile/config/12Plus/android/mobile/%VERSION%/mainConfig_international_tablet.json"

    /**
     * Used when isProd is false.
     */
    private val devUrl_IL_Mobile="https://apps.config-server.example/mobile/_test/12Plus/android/mobile/%VERSION%/mainConfig.json"
    private val devUrl_IL_Tablet="https://apps.config-server.example/mobile/_test/12Plus/android/mobile/%VERSION%/mainConfig_tablet.json"
    private val devUrl_Int_Mobile="https://apps.config-server.example/mobile/_test/12Plus/android/mobile/%VERSION%/mainConfig_international.json"
    private val devUrl_Int_Tablet="https://apps.config-server.example/mobile/_test/12Plus/android/mobile/%VERSION%/mainConfig_international_tablet.json"

    init {
        internationalConfig=BuildConfig.FLAVOR.contains("international")
    }

    /**
     * Each default is built from empty JSON, so isReady stays false until createConfig replaces
     * them.
     */
    var footer=Footer(JSONObject())

    var params= MainParams()

    var sources= MainSources()

    /**
     * createConfig does not replace this, so it keeps its empty default here.
     */
    var settings=Settings(JSONArray())

    var versionControlAlert= VersionControlAlert(JSONObject())

    /**
     * A blank app version skips the network entirely and leaves every default in place.
     */
    suspend fun init(context: Context) {
        initParams(context)
        if(appVersion.isNotBlank()){
            Log.d(TAG, "init: ")
            initConfig()
        }
    }

    private fun initParams(context: Context) {
        isProd = getIsProd(context)
        isTablet = getIsTablet(context)
        appVersion = Utils.getAppVersionStringName(context)
        // When set, the string pref "configUrl" replaces the fixed config URL (e.g. a local server).
        configUrl = Utils.getStringFromPreferences(context, context.getString(R.string.shared_preferences_file_key), "configUrl")
    }

    private suspend fun initConfig(){

        withContext(Dispatchers.IO){
            Log.d(TAG, "initConfig: ")
            // A non-blank override wins over the environment, flavor and device choice.
            val url=configUrl.ifBlank { getUrl() }
            val replacedUrl=url.replace("%VERSION%", appVersion)
            val timeOut=5000
            val response= NetworkManager.get(replacedUrl, timeOut, 3)
            // getIsAbroad must run after createConfig, because its URL and timeout come from the
            // freshly parsed sources and params. A reply that is neither JSON nor an error changes
            // nothing.
            if(response is NetworkResponse.ResponseJSONObject){
                createConfig(response.response)
                getIsAbroad()
            }
            if(response is NetworkResponse.ResponseError){
                messageType=response.messageType
            }
        }
    }

    internal suspend fun getIsAbroad(){
        Log.d(TAG, "getIsAbroad: ")
            val url=sources.isAbroad
            val timeOut=params.requestTimeout
            val response= NetworkManager.get(url, timeOut)
            if(response is NetworkResponse.ResponseJSONObject){
                // For example, {"isAbroad":1} gives true, and 0 gives false.
                val res=Utils.getJsonIntValue(response.response, "isAbroad")
                isAbroad=(1==res)
            }else{
                isAbroad=false
                if(response is NetworkResponse.ResponseError){
                    messageType=response.messageType
                }
            }

    }

    private fun getIsProd(context: Context):Boolean{
        val sharePreferencesFile = context.getString(R.string.shared_preferences_file_key)
        // With no stored "isProdEnvironment" value, the default true selects the production URLs.
        return Utils.getBoolFromPreferences(context, sharePreferencesFile, "isProdEnvironment", true)
    }

    fun getIsTablet(context: Context):Boolean{
        // Android resolves this resource for the current device configuration.
        return context.resources.getBoolean(R.bool.isTablet)
    }

    /**
     * Replaces four of the config objects, each built from its own top-level key of the reply.
     */
    fun createConfig(response: JSONObject){
        Log.d(TAG, "createConfig: ")
        footer=Footer(Utils.getJsonObject(response, "footer"))
        params=MainParamsFactory.createParamsFromJson(Utils.getJsonObject(response, "params"))
        sources= MainSourcesFactory.createSourcesFromJson(Utils.getJsonObject(response, "sources"))
        versionControlAlert= VersionControlAlert(Utils.getJsonObject(response, "versionControlAlert"))
    }

    fun isSettingsReady():Boolean{
        return settings.isReady()
    }

    /**
     * All three must differ from their defaults. versionControlAlert and settings are not checked.
     */
    fun isReady():Boolean{
        return params.isReady() &&
                sources.isReady() &&
                footer.isReady()
    }

    /**
     * Maps the three flags to one of eight URLs. For example, isProd true, an international flavor
     * and a tablet give prodUrl_Int_Tablet. The eight branches cover every combination, so the
     * final else is never reached.
     */
    internal fun getUrl():String{
        Log.d(TAG, "build config flavor: ${BuildConfig.FLAVOR}")
        val url: String

        if(isProd && !internationalConfig && !isTablet){
            url=prodUrl_IL_Mobile
        }else if(isProd && !internationalConfig && isTablet){
            url=prodUrl_IL_Tablet
        }else if(isProd && internationalConfig && !isTablet){
            url=prodUrl_Int_Mobile
        }else if(isProd && internationalConfig && isTablet){
            url=prodUrl_Int_Tablet
        }else if(!isProd && !internationalConfig && !isTablet){
            url=devUrl_IL_Mobile
        }else if(!isProd && !internationalConfig && isTablet){
            url=devUrl_IL_Tablet
        }else if(!isProd && internationalConfig && !isTablet){
            url=devUrl_Int_Mobile
        }else if(!isProd && internationalConfig && isTablet){
            url=devUrl_Int_Tablet
        }else {
            url=prodUrl_IL_Mobile
        }

        return url
    }


    /**
     * Ready means not equal to a freshly built default instance, judged by MainParams' own equals.
     * MainSources is checked the same way.
     */
    fun MainParams.isReady():Boolean{
        return this!=MainParams()
    }
    fun MainSources.isReady():Boolean{
        return this!=MainSources()
    }
}
