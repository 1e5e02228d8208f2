/*
 * Turns calls from the native side into calls on the service API classes. Each call carries an
 * integer callback id and a JSON parameter string. Most request methods follow one pattern: parse
 * the string into a JSONObject, read named fields, and pass them with a new PlatformDelegate
 * wrapping the callback id to a single API method. Any exception inside that try block, whether
 * from parsing or from the API call, is reported through ErrorDispatcher on a second
 * PlatformDelegate with the same id and the fixed text "System error: Invalid JSON". The class
 * holds no mutable state. Lifecycle methods forward to SakashoSystem, and several token methods
 * act only when SakashoSystem reports a debug build.
 */
package jp.obtarel.sakasho.core;

import android.app.Activity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.delegate.PlatformDelegate;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.InquiryApi;
import unnamed.JsonUtils;
import unnamed.ErrorDispatcher;
import unnamed.CampaignApi;
import unnamed.FacebookLinkage;
import unnamed.FriendApi;
import unnamed.HadoopLogApi;
import unnamed.InventoryApi;
import unnamed.InviteCodeApi;
import unnamed.LogApi;
import unnamed.LoginBonusApi;
import unnamed.MessageQueueApi;
import unnamed.PassphraseApi;
import unnamed.PlayerApi;
import unnamed.RankingApi;
import unnamed.RegularRankingApi;
import unnamed.Birthday;
import unnamed.Payment;
import unnamed.Information;
import unnamed.PushNotification;
import unnamed.AssetApi;
import unnamed.PlayerManager;
import unnamed.ApiRequest;
import unnamed.TemplateApi;
import unnamed.MasterApi;
import unnamed.NgWordApi;

/**
 * Static entry points that parse JSON parameters and forward them to the API functions.
 */
class PlatformBridge {
    @SuppressWarnings("unused")
    private static final String TAG = PlatformBridge.class.getSimpleName();

    /**
     * The private constructor means the class cannot be instantiated from outside; every entry
     * point is static.
     */
    private PlatformBridge() {
    }

    /**
     * Returns whatever ApiRequest.getCookieStore() yields, typed as Object. Despite the method
     * name, no instance of this class is created or returned.
     */
    public static Object getInstance() {
        return ApiRequest.getCookieStore();
    }

    /**
     * The result of initialize is returned unchanged, so the caller sees its success flag
     * directly.
     */
    public static boolean sakashoSystemInitialize(final Activity activity, final String appId, final String appToken, final int operatingEnvironment,
                                                  final String revision, final String mode) {
        // This call has no try/catch, so an exception thrown by initialize reaches the caller
        // directly instead of being turned into a delegate error.
        return SakashoSystem.initialize(activity, appId, appToken, operatingEnvironment, revision, mode);
    }

    /**
     * The outcome is tied to callbackId, which is passed to SakashoSystem as the raw int rather
     * than wrapped in a PlatformDelegate as in the methods below.
     */
    public static void sakashoSystemInitializeMobage(final int callbackId, final String appId,
                                                     final String appToken, final String redirectUrl, final Activity activity) {
        SakashoSystem.initializeMobage(callbackId, appId, appToken, redirectUrl, activity);
    }

    /**
     * Takes no JSON and no callback id; the shutdown is forwarded as is.
     */
    public static void sakashoSystemFinish() {
        SakashoSystem.shutdown();
    }

    /**
     * Pausing only disables push notification handling in SakashoSystem; sakashoSystemResume
     * re-enables it, so the two are meant to be called in pairs.
     */
    public static void sakashoSystemPause() {
        SakashoSystem.disablePushNotification();
    }

    /**
     * Mirrors sakashoSystemPause by re-enabling push notifications; it has no parameters and
     * reports nothing back.
     */
    public static void sakashoSystemResume() {
        SakashoSystem.enablePushNotification();
    }

    /**
     * Neither callbackId nor param is used here. SakashoLogin.login() takes no delegate, so
     * nothing is delivered for this callbackId.
     */
    public static void sakashoLoginSetMobagePlatformListener(final int callbackId, final String param) {
        SakashoLogin.login();
    }

    /**
     * The login methods from here to sakashoLoginInvalidateSession read no JSON, so they have no
     * try/catch. Each wraps callbackId in a delegate and hands it to one SakashoLogin operation.
     */
    public static void sakashoLoginMakeSureLogin(final int callbackId, final String param) {
        SakashoLogin.loginWithCallback(new PlatformDelegate(callbackId));
    }

    /**
     * Maps to SakashoLogin.updateSession; the session result arrives only through the delegate.
     */
    public static void sakashoLoginCreateSession(final int callbackId, final String param) {
        SakashoLogin.updateSession(new PlatformDelegate(callbackId));
    }

    /**
     * Despite its name, this method calls SakashoLogin.checkSession and installs no handlers
     * itself.
     */
    public static void sakashoLoginSetLoginHandlers(final int callbackId, final String param) {
        SakashoLogin.checkSession(new PlatformDelegate(callbackId));
    }

    /**
     * Maps to SakashoLogin.logout. An exception thrown there is not caught in this method.
     */
    public static void sakashoLoginTryToLogout(final int callbackId, final String param) {
        SakashoLogin.logout(new PlatformDelegate(callbackId));
    }

    /**
     * Maps to SakashoLogin.clearSession with a delegate for callbackId.
     */
    public static void sakashoLoginInvalidateSession(final int callbackId, final String param) {
        SakashoLogin.clearSession(new PlatformDelegate(callbackId));
    }

    /**
     * Reads the optional "names" array into a String[]. If the key is missing or does not hold an
     * array, optJSONArray gives null and a zero-length array is sent, so MasterApi never receives
     * null from here. For example, {"names":["a","b"]} produces {"a","b"}.
     */
    public static void sakashoMasterGetMasters(final int callbackId, final String param) {
        try {
            JSONObject o = new JSONObject(param);

            JSONArray array = o.optJSONArray("names");
            // Sizing from the array's length, with 0 when it is null, keeps the loop from
            // dereferencing a null array, because a length of 0 skips the loop body.
            String[] masterNames = new String[array != null ? array.length() : 0];
            for (int i = 0; i < masterNames.length; ++i) {
                masterNames[i] = array.getString(i);
            }

            // The API call sits inside the try, so an exception it throws is also reported with
            // the invalid-JSON message.
            MasterApi.getMasterList(masterNames, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            // A fresh delegate with the same callbackId carries the error, so the caller learns of
            // the failure under the id it would have used for a result.
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * The "name" value is optional and becomes null when absent. The "id" value is required:
     * getInt throws on a missing key, and the request is reported as an error instead of being
     * sent.
     */
    public static void sakashoMasterGetMasterRecord(final int callbackId, final String param) {
        try {
            JSONObject o = new JSONObject(param);
            String masterName = JsonUtils.getStringOrDefault(o, "name", null);
            int masterId = o.getInt("id");
            MasterApi.getMasterItem(masterName, masterId, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * The "label" value is optional. An absent key yields a null Integer, which is forwarded as
     * null to getSchedules.
     */
    public static void sakashoMasterGetDistributionSchedulesInternal(final int callbackId, final String param) {
        try {
            JSONObject o = new JSONObject(param);
            Object labelValue = o.opt("label");
            // A numeric label is truncated to an int, so 7.9 becomes 7. A non-numeric value such
            // as a string fails the Number cast, and the ClassCastException is caught and reported
            // like a parse error.
            Integer label = labelValue != null ? Integer.valueOf(((Number) labelValue).intValue()) : null;
            MasterApi.getSchedules(label, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Combines an optional master name with an optional "ids" list. A missing list becomes an
     * empty int[] rather than null, so getMasterItems receives a name, possibly null, and an array
     * that is never null.
     */
    public static void sakashoMasterGetMasterRecords(final int callbackId, final String param) {
        try {
            JSONObject o = new JSONObject(param);
            String masterName = JsonUtils.getStringOrDefault(o, "name", null);

            int[] ids;
            {
                JSONArray array = o.optJSONArray("ids");
                ids = new int[array != null ? array.length() : 0];
                for (int i = 0; i < ids.length; ++i) {
                    // getInt throws for an element that cannot be read as an int. That abandons
                    // the whole request, and no partial id list is sent.
                    ids[i] = array.getInt(i);
                }
            }
            MasterApi.getMasterItems(masterName, ids, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Both "page" and "ipp" are required ints, with "ipp" used as the count per page. If either is
     * missing, the request is reported as invalid JSON.
     */
    public static void sakashoInformationGetInformation(final int callbackId, final String param) {
        try {
            JSONObject o = new JSONObject(param);
            int page = o.getInt("page");
            int ipp = o.getInt("ipp");
            Information.getInformationList(page, ipp, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * A single required "id" selects one information record; no range check is made before
     * forwarding.
     */
    public static void sakashoInformationGetInformationRecord(final int callbackId, final String param) {
        try {
            JSONObject o = new JSONObject(param);
            int id = o.getInt("id");
            Information.getInformation(id, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * The JSON keys differ from the forwarded meanings: "id" becomes the box master id and "round"
     * the box schedule, passed in that order.
     */
    public static void sakashoPaymentGetLotBoxMaster(final int callbackId, final String param) {
        try {
            JSONObject o = new JSONObject(param);
            int boxMasterId = o.getInt("id");
            int boxSchedule = o.getInt("round");
            Payment.getBoxMaster(boxMasterId, boxSchedule, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Reads the player's box by the required "id" key.
     */
    public static void sakashoPaymentGetLotBoxForPlayer(final int callbackId, final String param) {
        try {
            JSONObject o = new JSONObject(param);
            int boxId = o.getInt("id");
            Payment.getPlayerBox(boxId, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Takes the same input as sakashoPaymentGetLotBoxForPlayer but calls upgradePlayerBox instead
     * of a read.
     */
    public static void sakashoPaymentUpgradeLotBoxForPlayer(final int callbackId, final String param) {
        try {
            JSONObject o = new JSONObject(param);
            int boxId = o.getInt("id");
            Payment.upgradePlayerBox(boxId, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Five values feed getProducts in a fixed order: currencyId, label, productType, page and ipp.
     * Only label may be missing.
     */
    public static void sakashoPaymentGetProductsInternal(final int callbackId, final String param) {
        try {
            JSONObject o = new JSONObject(param);
            int currencyId = o.getInt("currencyId");
            Object labelValue = o.opt("label");
            // This is the same optional-number conversion as for schedules: an absent label gives
            // null, and 2.0 gives 2.
            Integer label = labelValue != null ? Integer.valueOf(((Number) labelValue).intValue()) : null;
            int productType = o.getInt("productType");
            int page = o.getInt("page");
            int itemPerPage = o.getInt("ipp");

            Payment.getProducts(currencyId, label, productType, page, itemPerPage, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * All three fields are required and are forwarded unchanged. No range check is made here, so a
     * quantity of 0 or -1 reaches purchaseItem as is.
     */
    public static void sakashoPaymentPurchase(final int callbackId, final String param) {
        try {
            JSONObject o = new JSONObject(param);
            int productId = o.getInt("productId");
            int quantity = o.getInt("quantity");
            int currencyId = o.getInt("currencyId");

            Payment.purchaseItem(productId, quantity, currencyId, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Each element of "ids" is treated as a currency id. An absent list sends an empty array; for
     * example, {} yields int[0].
     */
    public static void sakashoPaymentGetRemainingForCurrencyIds(final int callbackId, final String param) {
        try {
            JSONObject o = new JSONObject(param);
            JSONArray array = o.optJSONArray("ids");
            int[] currencyIds = new int[array != null ? array.length() : 0];
            for (int i = 0; i < currencyIds.length; ++i) {
                currencyIds[i] = array.getInt(i);
            }

            Payment.getVirtualCurrencyBalances(currencyIds, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * This method reads no JSON, so there is no parse step and no try/catch. An exception from
     * fetchStoreData propagates to the caller instead of going through ErrorDispatcher.
     */
    public static void sakashoPaymentRunRecoveryProcess(final int callbackId, final String param) {
        Payment.fetchStoreData(new PlatformDelegate(callbackId));
    }

    /**
     * Lists campaigns by the required "page" and "ipp" values.
     */
    public static void sakashoCampaignGetCampaigns(final int callbackId, final String param) {
        try {
            JSONObject o = new JSONObject(param);
            int page = o.getInt("page");
            int itemsPerPage = o.getInt("ipp");

            CampaignApi.listCampaigns(page, itemsPerPage, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Fetches a single campaign by the required "id" key.
     */
    public static void sakashoCampaignGetCampaignRecord(final int callbackId, final String param) {
        try {
            JSONObject o = new JSONObject(param);
            int campaignId = o.getInt("id");
            CampaignApi.getCampaign(campaignId, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * The serial code may be null when its key is absent, while "id" and "serialCodeGroupId" are
     * required ints. The three values are forwarded in that order.
     */
    public static void sakashoCampaignUseCampaignSerialCode(final int callbackId, final String param) {
        try {
            JSONObject o = new JSONObject(param);
            int campaignId = o.getInt("id");
            String serialCode = JsonUtils.getStringOrDefault(o, "serialCode", null);
            int serialCodeGroupId = o.getInt("serialCodeGroupId");

            CampaignApi.redeemSerialCode(campaignId, serialCode, serialCodeGroupId, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * The "names" array defaults to empty, as in the master methods. "withToken" is required,
     * because getBoolean throws on a missing key.
     */
    public static void sakashoPlayerDataLoadPlayerData(final int callbackId, final String param) {
        try {
            JSONObject o = new JSONObject(param);
            // The null initializer is always replaced by the block below, which assigns an array
            // even when "names" is absent.
            String[] masterNames = null;
            {
                JSONArray array = o.optJSONArray("names");
                masterNames = new String[array != null ? array.length() : 0];
                for (int i = 0; i < masterNames.length; ++i) {
                    masterNames[i] = array.getString(i);
                }
            }
            // A missing withToken aborts the request even though the names list was already
            // parsed.
            boolean withToken = o.getBoolean("withToken");

            PlayerApi.loadPlayerData(masterNames, withToken, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Gathers five request values for savePlayerData: the names list, the playerData string, the
     * replace flag, the inventoryIds list and the token. Both lists default to empty, and both
     * strings default to null.
     */
    public static void sakashoPlayerDataSavePlayerData(final int callbackId, final String param) {
        try {
            JSONObject o = new JSONObject(param);

            String[] masterNames = null;
            {
                JSONArray array = o.optJSONArray("names");
                masterNames = new String[array != null ? array.length() : 0];
                for (int i = 0; i < masterNames.length; ++i) {
                    masterNames[i] = array.getString(i);
                }
            }
            String playerData = JsonUtils.getStringOrDefault(o, "playerData", null);
            // The JSON key is "replace" while the local is isQuery. Either way it is the third
            // argument to savePlayerData, and it is required.
            boolean isQuery = o.getBoolean("replace");
            int[] inventoryIds = null;
            {
                // A second, separate block reuses the name array without clashing with the names
                // block above.
                JSONArray array = o.optJSONArray("inventoryIds");
                inventoryIds = new int[array != null ? array.length() : 0];
                for (int i = 0; i < inventoryIds.length; ++i) {
                    inventoryIds[i] = array.getInt(i);
                }
            }
            // The token may be absent, in which case null is sent.
            String token = JsonUtils.getStringOrDefault(o, "token", null);

            PlayerApi.savePlayerData(masterNames, playerData, isQuery, inventoryIds, token, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Builds a player search from several filters. The strings key, equalTo and stringStartsWith
     * may each be null, and the numeric bounds numberFrom and numberTo may each be null.
     * onlyFriends, order, page and ipp are required.
     */
    public static void sakashoPlayerDataSearchForPlayer(final int callbackId, final String param) {
        try {
            JSONObject o = new JSONObject(param);
            String key = JsonUtils.getStringOrDefault(o, "key", null);
            String equalTo = JsonUtils.getStringOrDefault(o, "equalTo", null);
            Object numberFromValue = o.opt("numberFrom");
            // For example, {"numberFrom":10} gives numberFrom 10 while numberTo stays null, so
            // only the lower bound is supplied.
            Integer numberFrom = numberFromValue != null ? Integer.valueOf(((Number) numberFromValue).intValue()) : null;
            Object numberToValue = o.opt("numberTo");
            Integer numberTo = numberToValue != null ? Integer.valueOf(((Number) numberToValue).intValue()) : null;
            String stringStartsWith = JsonUtils.getStringOrDefault(o, "stringStartsWith", null);
            boolean onlyFriends = o.getBoolean("onlyFriends");
            String[] masterNames = null;
            {
                JSONArray array = o.optJSONArray("names");
                masterNames = new String[array != null ? array.length() : 0];
                for (int i = 0; i < masterNames.length; ++i) {
                    masterNames[i] = array.getString(i);
                }
            }
            int order = o.getInt("order");
            int page = o.getInt("page");
            int itemsPerPage = o.getInt("ipp");

            // Argument order must match searchPlayers exactly, because several neighbouring
            // parameters share a type and a swap would still compile.
            PlayerApi.searchPlayers(key, equalTo, numberFrom, numberTo, stringStartsWith, onlyFriends, masterNames, order, page,
                                      itemsPerPage, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Both "ids" and "names" default to empty arrays, so getPlayerData always receives two
     * non-null arrays from here.
     */
    public static void sakashoPlayerDataGetPlayerData(final int callbackId, final String param) {
        try {
            JSONObject o = new JSONObject(param);
            int[] playerIds = null;
            {
                JSONArray array = o.optJSONArray("ids");
                playerIds = new int[array != null ? array.length() : 0];
                for (int i = 0; i < playerIds.length; ++i) {
                    playerIds[i] = array.getInt(i);
                }
            }

            String[] masterNames = null;
            {
                JSONArray array = o.optJSONArray("names");
                masterNames = new String[array != null ? array.length() : 0];
                for (int i = 0; i < masterNames.length; ++i) {
                    masterNames[i] = array.getString(i);
                }
            }

            PlayerApi.getPlayerData(playerIds, masterNames, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Forwards page, ipp and type in that order to getInventories. type is a plain int and gets no
     * range check here.
     */
    public static void sakashoInventoryGetInventories(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);

            int page = jsonParams.getInt("page");
            int itemsPerPage = jsonParams.getInt("ipp");
            // Required in the parameters, but not forwarded.
            jsonParams.getBoolean("onlyUnreceived");
            int type = jsonParams.getInt("type");

            InventoryApi.getInventories(page, itemsPerPage, type, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Looks up inventories by id. An empty or absent "ids" list is still sent, as a zero-length
     * array.
     */
    public static void sakashoInventoryGetInventoryRecords(final int callbackId, final String param) {
        try {
            JSONObject o = new JSONObject(param);

            int[] ids = null;
            {
                JSONArray array = o.optJSONArray("ids");
                ids = new int[array != null ? array.length() : 0];
                for (int i = 0; i < ids.length; ++i) {
                    ids[i] = array.getInt(i);
                }
            }

            InventoryApi.getInventoriesByIds(ids, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Despite the method name, this calls updateInventories with the given ids. The parsing
     * matches sakashoInventoryGetInventoryRecords.
     */
    public static void sakashoInventoryReceiveVirtualCurrencyFromInventory(final int callbackId, final String param) {
        try {
            JSONObject o = new JSONObject(param);

            int[] ids = null;
            {
                JSONArray array = o.optJSONArray("ids");
                ids = new int[array != null ? array.length() : 0];
                for (int i = 0; i < ids.length; ++i) {
                    ids[i] = array.getInt(i);
                }
            }

            InventoryApi.updateInventories(ids, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Only "name" is read; when it is absent, getAssetFile receives null.
     */
    public static void sakashoAssetGetAssetList(final int callbackId, final String param) {
        try {
            JSONObject assetRequestParams = new JSONObject(param);
            String assetName = JsonUtils.getStringOrDefault(assetRequestParams, "name", null);
            AssetApi.getAssetFile(assetName, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Both "name" and "currentAssetList" are read with getStringOrDefault and default to null.
     * They are sent together to fetchAssetUpdates.
     */
    public static void sakashoAssetGetAssetListDifference(final int callbackId, final String param) {
        try {
            JSONObject assetRequestParams = new JSONObject(param);
            String assetName = JsonUtils.getStringOrDefault(assetRequestParams, "name", null);
            String assetListContents = JsonUtils.getStringOrDefault(assetRequestParams, "currentAssetList", null);
            AssetApi.fetchAssetUpdates(assetName, assetListContents, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Lists login bonuses by the required "page" and "ipp" values.
     */
    public static void sakashoLoginBonusGetLoginBonuses(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);

            int page = jsonParams.getInt("page");
            int itemsPerPage = jsonParams.getInt("ipp");

            LoginBonusApi.getLoginBonuses(page, itemsPerPage, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Takes the required "id" plus paging. A missing value among the three stops the request
     * before getLoginBonusesById runs.
     */
    public static void sakashoLoginBonusGetLoginBonusRecord(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);

            int id = jsonParams.getInt("id");
            int page = jsonParams.getInt("page");
            int itemsPerPage = jsonParams.getInt("ipp");

            LoginBonusApi.getLoginBonusesById(id, page, itemsPerPage, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Takes no JSON; claimLoginBonuses receives only the delegate, and exceptions are not caught
     * here.
     */
    public static void sakashoLoginBonusIncrementLoginCount(final int callbackId, final String param) {
        LoginBonusApi.claimLoginBonuses(new PlatformDelegate(callbackId));
    }

    /**
     * Reads "ids" without the scoping block used elsewhere, but behaves the same: an absent list
     * yields an empty int[].
     */
    public static void sakashoLoginBonusGetLoginBonusStatuses(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            JSONArray ids = jsonParams.optJSONArray("ids");

            int[] idsParam = new int[ids != null ? ids.length() : 0];
            for (int i = 0; i < idsParam.length; ++i) {
                idsParam[i] = ids.getInt(i);
            }

            LoginBonusApi.getLoginBonusStatus(idsParam, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Parsing is identical to sakashoLoginBonusGetLoginBonusStatuses, but the ids go to
     * receiveLoginBonuses.
     */
    public static void sakashoLoginBonusIncrementLoginCountIntArray(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            JSONArray ids = jsonParams.optJSONArray("ids");

            int[] idsParam = new int[ids != null ? ids.length() : 0];
            for (int i = 0; i < idsParam.length; ++i) {
                idsParam[i] = ids.getInt(i);
            }

            LoginBonusApi.receiveLoginBonuses(idsParam, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Lists friends by the required "page" and "ipp" values.
     */
    public static void sakashoFriendGetFriends(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);

            int page = jsonParams.getInt("page");
            int itemsPerPage = jsonParams.getInt("ipp");

            FriendApi.getFriends(page, itemsPerPage, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Each friend action from here to sakashoFriendDeleteFriend needs one required "id" and
     * differs only in the FriendApi method it calls.
     */
    public static void sakashoFriendSendFriendRequest(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            int id = jsonParams.getInt("id");

            FriendApi.requestFriend(id, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Lists received friend requests using page and ipp.
     */
    public static void sakashoFriendGetReceivedRequests(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);

            int page = jsonParams.getInt("page");
            int itemsPerPage = jsonParams.getInt("ipp");

            FriendApi.getReceivedFriendRequests(page, itemsPerPage, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Lists sent friend requests using page and ipp.
     */
    public static void sakashoFriendGetSentRequests(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);

            int page = jsonParams.getInt("page");
            int itemsPerPage = jsonParams.getInt("ipp");

            FriendApi.getSentFriendRequests(page, itemsPerPage, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Accepts the friend request identified by "id".
     */
    public static void sakashoFriendAcceptFriendRequest(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            int id = jsonParams.getInt("id");

            FriendApi.acceptFriendRequest(id, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Refuses the friend request identified by "id".
     */
    public static void sakashoFriendRefuseFriendRequest(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            int id = jsonParams.getInt("id");

            FriendApi.refuseFriendRequest(id, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Blocks the requester identified by "id".
     */
    public static void sakashoFriendBlockFriendRequest(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            int id = jsonParams.getInt("id");

            FriendApi.blockFriendRequester(id, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Unblocks the requester identified by "id", reversing sakashoFriendBlockFriendRequest.
     */
    public static void sakashoFriendUnblockFriendRequest(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            int id = jsonParams.getInt("id");

            FriendApi.unblockFriendRequester(id, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Deletes the friend request identified by "id".
     */
    public static void sakashoFriendDeleteFriendRequest(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            int id = jsonParams.getInt("id");

            FriendApi.deleteFriendRequest(id, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Removes the friend identified by "id".
     */
    public static void sakashoFriendDeleteFriend(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            int id = jsonParams.getInt("id");

            FriendApi.deleteFriend(id, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * The JSON key is "friendLimit" even though the method name says FriendsLimit; only the key in
     * the JSON is matched.
     */
    public static void sakashoFriendSetFriendsLimit(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            int friendsLimit = jsonParams.getInt("friendLimit");

            FriendApi.setFriendLimit(friendsLimit, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Takes no JSON, and the invite code is returned only through the delegate.
     */
    public static void sakashoInviteCodeGetInviteCode(final int callbackId, final String param) {
        InviteCodeApi.getInviteCode(new PlatformDelegate(callbackId));
    }

    /**
     * The value under "inviteCode" is passed to setInviteCode, or null when the key is absent.
     */
    public static void sakashoInviteCodeUseInviteCode(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            String inviterCode = JsonUtils.getStringOrDefault(jsonParams, "inviteCode", null);

            InviteCodeApi.setInviteCode(inviterCode, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Only "ipp" is read. Unlike the other listings in this class, no page value is sent.
     */
    public static void sakashoMessageQueueGetMessageQueues(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);

            int itemsPerPage = jsonParams.getInt("ipp");

            MessageQueueApi.getMessageQueues(itemsPerPage, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Recipients come from "playerIds". message and expiredAt are strings that may be null. The
     * required serverDeleteFlag is forwarded as the erasable argument.
     */
    public static void sakashoMessageQueueSendMessageQueues(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            JSONArray parsedRecipientIds = jsonParams.optJSONArray("playerIds");

            int[] recipientIds = new int[parsedRecipientIds != null ? parsedRecipientIds.length() : 0];
            for (int i = 0; i < recipientIds.length; ++i) {
                recipientIds[i] = parsedRecipientIds.getInt(i);
            }
            String message = JsonUtils.getStringOrDefault(jsonParams, "message", null);
            String expiredAt = JsonUtils.getStringOrDefault(jsonParams, "expiredAt", null);
            // getBoolean throws if the flag is missing, so an otherwise complete message is not
            // sent without it.
            boolean erasable = jsonParams.getBoolean("serverDeleteFlag");

            MessageQueueApi.createMessageQueue(recipientIds, message, expiredAt, erasable, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Adds a player save to the message send. The names list and token are read as in
     * sakashoPlayerDataSavePlayerData, but the data key here is "playerSaveData" rather than
     * "playerData", and there is no replace flag or inventory list.
     */
    public static void sakashoMessageQueueSendMessageQueuesAndSave(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            JSONArray recipientIdsRaw = jsonParams.optJSONArray("playerIds");

            int[] recipientIds = new int[recipientIdsRaw != null ? recipientIdsRaw.length() : 0];
            for (int i = 0; i < recipientIds.length; ++i) {
                recipientIds[i] = recipientIdsRaw.getInt(i);
            }

            String message = JsonUtils.getStringOrDefault(jsonParams, "message", null);
            String expiredAt = JsonUtils.getStringOrDefault(jsonParams, "expiredAt", null);
            boolean erasable = jsonParams.getBoolean("serverDeleteFlag");

            String[] masterNames = null;
            {
                JSONArray arrayRaw = jsonParams.optJSONArray("names");
                masterNames = new String[arrayRaw != null ? arrayRaw.length() : 0];
                for (int i = 0; i < masterNames.length; ++i) {
                    masterNames[i] = arrayRaw.getString(i);
                }
            }
            // A request that supplies "playerData" instead of "playerSaveData" ends up with
            // playerData null here.
            String playerData = JsonUtils.getStringOrDefault(jsonParams, "playerSaveData", null);
            String token = JsonUtils.getStringOrDefault(jsonParams, "token", null);

            MessageQueueApi.sendMessageToPlayers(recipientIds, message, expiredAt, erasable,
                                                 masterNames, playerData, token, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Deletes the message queue entries listed in "ids". An empty list is still sent.
     */
    public static void sakashoMessageQueueDeleteMessageQueues(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            JSONArray parsedIdList = jsonParams.optJSONArray("ids");

            int[] idList = new int[parsedIdList != null ? parsedIdList.length() : 0];
            for (int i = 0; i < idList.length; ++i) {
                idList[i] = parsedIdList.getInt(i);
            }

            MessageQueueApi.deleteMessageQueues(idList, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Deletes queue entries and saves player data in one updatePlayerMessageQueues call. The save
     * fields use the same keys as sakashoMessageQueueSendMessageQueuesAndSave.
     */
    public static void sakashoMessageQueueDeleteMessageQueuesAndSave(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            JSONArray idListRaw = jsonParams.optJSONArray("ids");

            int[] idList = new int[idListRaw != null ? idListRaw.length() : 0];
            for (int i = 0; i < idList.length; ++i) {
                idList[i] = idListRaw.getInt(i);
            }

            String[] masterNames = null;
            {
                JSONArray masterNamesRaw = jsonParams.optJSONArray("names");
                masterNames = new String[masterNamesRaw != null ? masterNamesRaw.length() : 0];
                for (int i = 0; i < masterNames.length; ++i) {
                    masterNames[i] = masterNamesRaw.getString(i);
                }
            }

            String playerData = JsonUtils.getStringOrDefault(jsonParams, "playerSaveData", null);
            String token = JsonUtils.getStringOrDefault(jsonParams, "token", null);

            MessageQueueApi.updatePlayerMessageQueues(idList, masterNames, playerData, token, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * The access token may be null when its key is absent, and it is handed to linkFacebook as
     * given.
     */
    public static void sakashoFacebookLinkWithFacebook(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            String accessToken = JsonUtils.getStringOrDefault(jsonParams, "accessToken", null);

            FacebookLinkage.linkFacebook(accessToken, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Takes no JSON; the unlink result arrives only through the delegate.
     */
    public static void sakashoFacebookUnlinkFacebook(final int callbackId, final String param) {
        FacebookLinkage.unlinkFacebook(new PlatformDelegate(callbackId));
    }

    /**
     * Queries the current linkage state through getFacebookLinkage; param is not read.
     */
    public static void sakashoFacebookGetFacebookLinkageStatus(final int callbackId, final String param) {
        FacebookLinkage.getFacebookLinkage(new PlatformDelegate(callbackId));
    }

    /**
     * Lists rankings with no parameters and no try/catch.
     */
    public static void sakashoRankingGetRankings(final int callbackId, final String param) {
        RankingApi.getRankings(new PlatformDelegate(callbackId));
    }

    /**
     * Fetches one ranking by the required "id" key.
     */
    public static void sakashoRankingGetRankingRecord(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            int id = jsonParams.getInt("id");

            RankingApi.getRankingRecord(id, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * The required "from" and "to" values are forwarded in that order after id and type. No check
     * that from does not exceed to is made here.
     */
    public static void sakashoRankingGetRanksAroundSelf(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            int id = jsonParams.getInt("id");
            int type = jsonParams.getInt("type");
            int from = jsonParams.getInt("from");
            int to = jsonParams.getInt("to");

            RankingApi.getRanksAroundSelf(id, type, from, to, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Requests the top ranks of ranking "id" for the given type, one page of ipp entries at a
     * time.
     */
    public static void sakashoRankingGetTopRanks(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            int id = jsonParams.getInt("id");
            int type = jsonParams.getInt("type");
            int page = jsonParams.getInt("page");
            int itemsPerPage = jsonParams.getInt("ipp");

            RankingApi.getTopRanks(id, type, page, itemsPerPage, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * The score is read as a double, so an integer such as 1500 arrives as 1500.0 and a fractional
     * score keeps its fraction.
     */
    public static void sakashoRankingUpdateRankingScore(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            int id = jsonParams.getInt("id");
            double score = jsonParams.getDouble("score");

            RankingApi.updateRankingScore(id, score, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Claims the rewards of the ranking given by "id".
     */
    public static void sakashoRankingClaimRankingRewards(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            int id = jsonParams.getInt("id");

            RankingApi.claimRankingRewards(id, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Lists regular-ranking categories using page and ipp.
     */
    public static void sakashoRegularRankingGetRegularRankingCategories(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            int page = jsonParams.getInt("page");
            int itemsPerPage = jsonParams.getInt("ipp");

            RegularRankingApi.getRegularRankingCategories(page, itemsPerPage, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Here categoryId is a string, unlike the int ids used with RankingApi, and it is null when
     * absent.
     */
    public static void sakashoRegularRankingGetRegularRankings(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            String categoryId = JsonUtils.getStringOrDefault(jsonParams, "categoryId", null);
            int page = jsonParams.getInt("page");
            int itemsPerPage = jsonParams.getInt("ipp");

            RegularRankingApi.getRegularRankings(categoryId, page, itemsPerPage, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * The JSON key "targetId" fills the rankingId argument, which follows categoryId in the call.
     */
    public static void sakashoRegularRankingGetRegularRankingTopRanks(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            String categoryId = JsonUtils.getStringOrDefault(jsonParams, "categoryId", null);
            String rankingId = JsonUtils.getStringOrDefault(jsonParams, "targetId", null);
            int page = jsonParams.getInt("page");
            int itemsPerPage = jsonParams.getInt("ipp");

            RegularRankingApi.getRegularRankingTopRanks(categoryId, rankingId, page, itemsPerPage, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * "from" goes to the local after and "to" to before, and they are passed in that order.
     * "playerId" is optional: 42.0 becomes 42, and an absent key gives null.
     */
    public static void sakashoRegularRankingGetRegularRankingRanksAroundTarget(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            String categoryId = JsonUtils.getStringOrDefault(jsonParams, "categoryId", null);
            String rankingId = JsonUtils.getStringOrDefault(jsonParams, "targetId", null);
            int after = jsonParams.getInt("from");
            int before = jsonParams.getInt("to");
            Object playerIdValue = jsonParams.opt("playerId");
            Integer summonedId = playerIdValue != null ? Integer.valueOf(((Number) playerIdValue).intValue()) : null;

            RegularRankingApi.getRegularRankingRanksAroundTarget(categoryId, rankingId,
                                                                 after,
                                                                 before,
                                                                 summonedId,
                                                                 new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Takes no JSON; player creation reports only through the delegate.
     */
    public static void sakashoUserTokenCreatePlayer(final int callbackId, final String param) {
        PlayerManager.createPlayer(new PlatformDelegate(callbackId));
    }

    /**
     * Creates a session for the player with only the delegate and no try/catch.
     */
    public static void sakashoUserTokenCreatePlayerSession(final int callbackId, final String param) {
        PlayerManager.createPlayerSession(new PlatformDelegate(callbackId));
    }

    /**
     * The passphrase may be null when absent. It is forwarded unchanged to
     * createPlayerFromPassphrase.
     */
    public static void sakashoUserTokenCreatePlayerFromPassphrase(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            String passphrase = JsonUtils.getStringOrDefault(jsonParams, "passphrase", null);

            PlayerManager.createPlayerFromPassphrase(passphrase, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Player status is fetched without any parameters.
     */
    public static void sakashoUserTokenGetPlayerStatus(final int callbackId, final String param) {
        PlayerManager.checkPlayerStatus(new PlatformDelegate(callbackId));
    }

    /**
     * Only in a debug build does this remove the stored player token; in other builds the call
     * does nothing. No delegate is created in either case, so callbackId receives no result.
     */
    public static void sakashoUserTokenClearDeviceLoginData(final int callbackId, final String param) {
        if (SakashoSystem.isDebugBuild()) {
            PlayerManager.removePlayerToken();
        }
    }

    /**
     * Debug only: in other builds param is not even parsed. The "deviceName" value is passed to
     * PlayerManager.setRandomUuid.
     */
    public static void sakashoUserTokenSetDeviceName(final int callbackId, final String param) {
        if (SakashoSystem.isDebugBuild()) {
            try {
                JSONObject jsonParams = new JSONObject(param);
                String deviceName = JsonUtils.getStringOrDefault(jsonParams, "deviceName", null);

                PlayerManager.setRandomUuid(deviceName);
            } catch (Exception e) {
                // The try sits inside the debug check, so parse errors are reported only in debug
                // builds, and a successful call sends nothing to callbackId.
                ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
            }
        }
    }

    /**
     * Debug only: the "userToken" value replaces the stored token through setPlayerToken. In other
     * builds nothing happens and nothing is reported.
     */
    public static void sakashoUserTokenSetUserToken(final int callbackId, final String param) {
        if (SakashoSystem.isDebugBuild()) {
            try {
                JSONObject jsonParams = new JSONObject(param);
                String playerToken = JsonUtils.getStringOrDefault(jsonParams, "userToken", null);

                PlayerManager.setPlayerToken(playerToken);
            } catch (Exception e) {
                ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
            }
        }
    }

    /**
     * In a non-debug build no delegate is created, so nothing is ever delivered for this
     * callbackId.
     */
    public static void sakashoUserTokenGetDeviceName(final int callbackId, final String param) {
        if (SakashoSystem.isDebugBuild()) {
            PlayerManager.getDeviceName(new PlatformDelegate(callbackId));
        }
    }

    /**
     * Like sakashoUserTokenGetDeviceName, the token is returned through the delegate only in a
     * debug build.
     */
    public static void sakashoUserTokenGetUserToken(final int callbackId, final String param) {
        if (SakashoSystem.isDebugBuild()) {
            PlayerManager.getUserToken(new PlatformDelegate(callbackId));
        }
    }

    /**
     * Takes no JSON; the passphrase is returned through the delegate.
     */
    public static void sakashoPassphraseGetPassphrase(final int callbackId, final String param) {
        PassphraseApi.fetch(new PlatformDelegate(callbackId));
    }

    /**
     * Both "label" and "jsonData" are read as strings that may be null, and the call goes to
     * LogApi.logIfVerbose.
     */
    public static void sakashoLogSendLog(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            String label = JsonUtils.getStringOrDefault(jsonParams, "label", null);
            String logData = JsonUtils.getStringOrDefault(jsonParams, "jsonData", null);

            LogApi.logIfVerbose(label, logData, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * The "name" key supplies the template id passed to renderTemplate.
     */
    public static void sakashoCommonTemplateGetCommonTemplate(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            String templateId = JsonUtils.getStringOrDefault(jsonParams, "name", null);

            TemplateApi.renderTemplate(templateId, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Blocking maps to PushNotification.unregister; param is not read.
     */
    public static void sakashoPushNotificationBlockPushNotifications(final int callbackId, final String param) {
        PushNotification.unregister(new PlatformDelegate(callbackId));
    }

    /**
     * Accepting maps to PushNotification.register, the counterpart of
     * sakashoPushNotificationBlockPushNotifications.
     */
    public static void sakashoPushNotificationAcceptPushNotifications(final int callbackId, final String param) {
        PushNotification.register(new PlatformDelegate(callbackId));
    }

    /**
     * Reports the push registration state through the delegate.
     */
    public static void sakashoPushNotificationGetPushNotificationStatus(final int callbackId, final String param) {
        PushNotification.checkStatus(new PlatformDelegate(callbackId));
    }

    /**
     * Parsing still runs, so a malformed param is reported as an error. On success the call is
     * PushNotification.noop(), and callbackId receives nothing from this method.
     */
    public static void sakashoPushNotificationSetPushNotificationDeviceTokenInternal(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            // The device token is read but not forwarded.
            JsonUtils.getStringOrDefault(jsonParams, "deviceToken", null);

            PushNotification.noop();
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Collects the recipients and the shared push options. timeToLive and iOSBadgeNumber are
     * optional numbers truncated to int, and every other option is a string that may be null.
     */
    public static void sakashoPushNotificationSendPushNotification(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);

            int[] pushRecipients = null;
            {
                JSONArray array = jsonParams.optJSONArray("recipientIds");
                pushRecipients = new int[array != null ? array.length() : 0];
                for (int i = 0; i < pushRecipients.length; ++i) {
                    pushRecipients[i] = array.getInt(i);
                }
            }

            String pushMessage = JsonUtils.getStringOrDefault(jsonParams, "message", null);
            Object timeToLiveValue = jsonParams.opt("timeToLive");
            // For example, {"timeToLive":3600} gives a timeout of 3600, and omitting the key
            // passes null.
            Integer timeout = timeToLiveValue != null ? Integer.valueOf(((Number) timeToLiveValue).intValue()) : null;
            String iOSCategoryId = JsonUtils.getStringOrDefault(jsonParams, "iOSCategory", null);
            Object badgeValue = jsonParams.opt("iOSBadgeNumber");
            Integer iOSPushBadge = badgeValue != null ? Integer.valueOf(((Number) badgeValue).intValue()) : null;
            String iOSSoundEffectPath = JsonUtils.getStringOrDefault(jsonParams, "iOSSoundPath", null);
            String androidMessageTitle = JsonUtils.getStringOrDefault(jsonParams, "androidMessageTitle", null);
            String androidCollapseKey = JsonUtils.getStringOrDefault(jsonParams, "androidCollapseKey", null);
            String androidLargeIconName = JsonUtils.getStringOrDefault(jsonParams, "androidLargeIconName", null);
            // The JSON key "androidLargeIconUrl" fills androidLargeIconSource; only its position
            // in the call matters.
            String androidLargeIconSource = JsonUtils.getStringOrDefault(jsonParams, "androidLargeIconUrl", null);
            String androidSmallIconName = JsonUtils.getStringOrDefault(jsonParams, "androidSmallIconName", null);
            String pushData = JsonUtils.getStringOrDefault(jsonParams, "extras", null);

            // Argument order must match sendPushToIds exactly, because most arguments are Strings
            // and a swap would still compile.
            PushNotification.sendPushToIds(pushRecipients, pushMessage, timeout, iOSCategoryId,
                                           iOSPushBadge, iOSSoundEffectPath, androidMessageTitle, androidCollapseKey,
                                           androidLargeIconName, androidLargeIconSource, androidSmallIconName, pushData, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Uses the same option parsing as sakashoPushNotificationSendPushNotification, without a
     * recipient list; sendPushToFriends receives the options alone.
     */
    public static void sakashoPushNotificationSendPushNotificationToFriends(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);

            String pushMessage = JsonUtils.getStringOrDefault(jsonParams, "message", null);
            Object timeToLiveValue = jsonParams.opt("timeToLive");
            Integer timeout = timeToLiveValue != null ? Integer.valueOf(((Number) timeToLiveValue).intValue()) : null;
            String iOSCategoryId = JsonUtils.getStringOrDefault(jsonParams, "iOSCategory", null);
            Object badgeValue = jsonParams.opt("iOSBadgeNumber");
            Integer iOSPushBadge = badgeValue != null ? Integer.valueOf(((Number) badgeValue).intValue()) : null;
            String iOSSoundEffectPath = JsonUtils.getStringOrDefault(jsonParams, "iOSSoundPath", null);
            String androidMessageTitle = JsonUtils.getStringOrDefault(jsonParams, "androidMessageTitle", null);
            String androidCollapseKey = JsonUtils.getStringOrDefault(jsonParams, "androidCollapseKey", null);
            String androidLargeIconName = JsonUtils.getStringOrDefault(jsonParams, "androidLargeIconName", null);
            String androidLargeIconSource = JsonUtils.getStringOrDefault(jsonParams, "androidLargeIconUrl", null);
            String androidSmallIconName = JsonUtils.getStringOrDefault(jsonParams, "androidSmallIconName", null);
            String pushData = JsonUtils.getStringOrDefault(jsonParams, "extras", null);

            // The options are passed in the same order as for sendPushToIds, minus the leading
            // recipient array.
            PushNotification.sendPushToFriends(pushMessage, timeout, iOSCategoryId, iOSPushBadge, iOSSoundEffectPath,
                                               androidMessageTitle, androidCollapseKey, androidLargeIconName, androidLargeIconSource,
                                               androidSmallIconName, pushData, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Parsing is identical again, and the result is forwarded to sendPushToAll with no recipient
     * list.
     */
    public static void sakashoPushNotificationSendPushNotificationToAllUsers(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);

            String pushMessage = JsonUtils.getStringOrDefault(jsonParams, "message", null);
            Object timeToLiveValue = jsonParams.opt("timeToLive");
            Integer timeout = timeToLiveValue != null ? Integer.valueOf(((Number) timeToLiveValue).intValue()) : null;
            String iOSCategoryId = JsonUtils.getStringOrDefault(jsonParams, "iOSCategory", null);
            Object badgeValue = jsonParams.opt("iOSBadgeNumber");
            Integer iOSPushBadge = badgeValue != null ? Integer.valueOf(((Number) badgeValue).intValue()) : null;
            String iOSSoundEffectPath = JsonUtils.getStringOrDefault(jsonParams, "iOSSoundPath", null);
            String androidMessageTitle = JsonUtils.getStringOrDefault(jsonParams, "androidMessageTitle", null);
            String androidCollapseKey = JsonUtils.getStringOrDefault(jsonParams, "androidCollapseKey", null);
            String androidLargeIconName = JsonUtils.getStringOrDefault(jsonParams, "androidLargeIconName", null);
            String androidLargeIconSource = JsonUtils.getStringOrDefault(jsonParams, "androidLargeIconUrl", null);
            String androidSmallIconName = JsonUtils.getStringOrDefault(jsonParams, "androidSmallIconName", null);
            String pushData = JsonUtils.getStringOrDefault(jsonParams, "extras", null);

            PushNotification.sendPushToAll(pushMessage, timeout, iOSCategoryId, iOSPushBadge, iOSSoundEffectPath,
                                           androidMessageTitle, androidCollapseKey, androidLargeIconName, androidLargeIconSource,
                                           androidSmallIconName, pushData, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Lists inquiry responses using page and ipp.
     */
    public static void sakashoInquiryGetInquiryResponses(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            int page = jsonParams.getInt("page");
            int itemsPerPage = jsonParams.getInt("ipp");

            InquiryApi.getInquiryResponses(page, itemsPerPage, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * The single-inquiry calls use the key "uid" rather than "id"; a request sending "id" is
     * reported as invalid JSON.
     */
    public static void sakashoInquiryGetInquiryResponse(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            int inquiryId = jsonParams.getInt("uid");

            InquiryApi.getInquiryResponse(inquiryId, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * The "state" key supplies the status argument, which is passed after the inquiry id.
     */
    public static void sakashoInquirySetInquiryResponseStatus(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            int inquiryId = jsonParams.getInt("uid");
            int status = jsonParams.getInt("state");

            InquiryApi.setInquiryResponseStatus(inquiryId, status, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Deletes the inquiry response identified by "uid".
     */
    public static void sakashoInquiryDeleteInquiryResponse(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            int inquiryId = jsonParams.getInt("uid");

            InquiryApi.deleteInquiryResponse(inquiryId, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Subject and body may each be null. "inReplyToUid" is optional, and 12.0 becomes 12 when
     * present.
     */
    public static void sakashoInquirySendInquiry(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            String inquirySubject = JsonUtils.getStringOrDefault(jsonParams, "subject", null);
            String inquiryBody = JsonUtils.getStringOrDefault(jsonParams, "body", null);
            Object inReplyToValue = jsonParams.opt("inReplyToUid");
            Integer inReplyToId = inReplyToValue != null ? Integer.valueOf(((Number) inReplyToValue).intValue()) : null;

            InquiryApi.sendInquiry(inquirySubject, inquiryBody, inReplyToId, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Takes no JSON, and the word list comes back through the delegate.
     */
    public static void sakashoNgWordsGetNgWords(final int callbackId, final String param) {
        NgWordApi.getNgWords(new PlatformDelegate(callbackId));
    }

    /**
     * When "targets" is absent or not an object, targetStrings stays null, and null rather than an
     * empty map is passed to validateNgWords.
     */
    public static void sakashoNgWordsValidate(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            Map<String, String> targetStrings = null;

            JSONObject targetStringsParam = jsonParams.optJSONObject("targets");
            if (targetStringsParam != null) {
                targetStrings = new HashMap<String, String>();
                // Keys for which getStringOrDefault returns null are skipped, so the map holds
                // only entries with a string result. HashMap does not keep the JSON key order.
                for (Iterator<String> i = targetStringsParam.keys(); i.hasNext();) {
                    String key = i.next();
                    String value = JsonUtils.getStringOrDefault(targetStringsParam, key, null);
                    if (value != null) {
                        targetStrings.put(key, value);
                    }
                }
            }

            NgWordApi.validateNgWords(targetStrings, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * "eventId" and "jsonData" are both read as strings that may be null, then passed to sendEvent
     * in that order.
     */
    public static void sakashoHadoopLogSendLogToHadoop(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            String eventId = JsonUtils.getStringOrDefault(jsonParams, "eventId", null);
            String logData = JsonUtils.getStringOrDefault(jsonParams, "jsonData", null);

            HadoopLogApi.sendEvent(eventId, logData, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }

    /**
     * Only "year" and "month" are read; both are required ints. No range check is made here, so a
     * month of 13 would be sent as is.
     */
    public static void sakashoBirthdaySetBirthday(final int callbackId, final String param) {
        try {
            JSONObject jsonParams = new JSONObject(param);
            int year = jsonParams.getInt("year");
            int month = jsonParams.getInt("month");

            Birthday.setBirthday(year, month, new PlatformDelegate(callbackId));
        } catch (Exception e) {
            ErrorDispatcher.reportError(new PlatformDelegate(callbackId), "System error: Invalid JSON");
        }
    }
}
