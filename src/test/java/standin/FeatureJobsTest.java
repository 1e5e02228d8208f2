/*
 * Checks that each bridge entry point turns its JSON arguments into the expected HTTP request line
 * and body, and sometimes the expected answer. Every test signs in first. check sends the call
 * with a fresh call id and compares the last recorded request with the expectation. A few tests
 * also call the typed API directly, or show a call being refused until the app is relaunched and a
 * player is created.
 */
package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies the Android classes, so the bridge and HTTP code run on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureJobsTest extends SdkTest {
    /**
     * JUnit makes a new instance for each test method, so ids restart at 100 in every test; direct
     * bridge calls use 200 to 202, which stay clear of these ids while a test makes fewer than 100
     * checks.
     */
    private int nextId = 100;

    @Before
    public void signIn() throws Exception {
        login();
    }

    /** Calls the entry point and checks the request that the server stand-in received; gives the answer. */
    private String check(String method, String json, String request) throws Exception {
        // Post-increment gives the first check id 100 and the second 101; the asset test depends
        // on this, because its answer carries id 101.
        String answer = bridge(method, nextId++, json);
        // Expectations are written with single quotes and turned into double quotes here, so JSON
        // bodies need no escaping; the method name serves as the failure message.
        assertEquals(method, request.replace('\'', '"'), lastRequest());
        return answer;
    }

    @Test
    public void masterData() throws Exception {
        // The names array becomes one comma-joined path segment, while single records use v2 and
        // record lists use v3.
        check("sakashoMasterGetMasters", "{'names':['items','units']}", "GET /v2/master/items,units");
        check("sakashoMasterGetMasterRecord", "{'name':'items','id':3}", "GET /v2/master/items/3");
        check("sakashoMasterGetMasterRecords", "{'name':'items','ids':[1,2]}", "GET /v3/master/items/1,2");
        check("sakashoMasterGetDistributionSchedulesInternal", "{'label':7}", "GET /v1/schedules?label=7");
        // Without label the query string is left out entirely rather than sent empty.
        check("sakashoMasterGetDistributionSchedulesInternal", "{}", "GET /v1/schedules");
    }

    @Test
    public void informationAndCampaigns() throws Exception {
        check("sakashoInformationGetInformation", "{'page':1,'ipp':20}", "GET /v1/information?page=1&ipp=20");
        check("sakashoInformationGetInformationRecord", "{'id':4}", "GET /v1/information/4");
        check("sakashoCampaignGetCampaigns", "{'page':2,'ipp':5}", "GET /v1/campaign?page=2&ipp=5");
        check("sakashoCampaignGetCampaignRecord", "{'id':4}", "GET /v1/campaign/4");
        // camelCase argument keys become snake_case body keys, and the id moves into the path.
        check("sakashoCampaignUseCampaignSerialCode", "{'id':4,'serialCode':'ABC','serialCodeGroupId':2}",
                "PUT /v1/campaign/4 {'serial_code':'ABC','serial_code_group_id':2}");
    }

    @Test
    public void inventory() throws Exception {
        // onlyUnreceived false adds no query parameter, while type is kept after page and ipp.
        check("sakashoInventoryGetInventories", "{'page':1,'ipp':20,'onlyUnreceived':false,'type':3}",
                "GET /v1/inventories?page=1&ipp=20&type=3");
        check("sakashoInventoryGetInventoryRecords", "{'ids':[1,2]}", "GET /v1/inventories/1,2");
        // The typed call with 3, 2, false and 10 must produce the same request shape as the
        // bridge, with type 3, page 2 and ipp 10.
        jp.obtarel.sakasho.api.SakashoInventory.getInventories(3, 2, false, 10, ok("inventories"), fail("inventories"));
        answer("inventories");
        assertEquals("GET /v1/inventories?page=2&ipp=10&type=3", lastRequest());
        // In the signed-in session this call is answered with UNSUPPORTED_API_CALLED; only after
        // relaunchWithoutMobage and creating a player does the same call send a PUT.
        assertTrue(bridge("sakashoInventoryReceiveVirtualCurrencyFromInventory", 200, "{'ids':[1,2]}").contains("UNSUPPORTED_API_CALLED"));
        relaunchWithoutMobage();
        bridge("sakashoUserTokenCreatePlayer", 201, "{}");
        check("sakashoInventoryReceiveVirtualCurrencyFromInventory", "{'ids':[1,2]}", "PUT /v1/inventories/1,2");
    }

    @Test
    public void assetListsAndTheirDifference() throws Exception {
        check("sakashoAssetGetAssetList", "{'name':'main'}", "GET /v1/assets/main");
        // The local list holds a.png with hash 1, b.png with hash 0 and d.png with hash 4. The
        // expected answer leaves out a.png, returns b.png with hash 2 and a new c.png with hash 3,
        // and lists d.png under removed_files. Only the server's list is fetched, so the
        // difference is computed from the answer to that GET.
        String difference = check("sakashoAssetGetAssetListDifference", "{'name':'main','currentAssetList':"
                + "'{\\'files\\':[{\\'file\\':\\'a.png\\',\\'hash_value\\':\\'1\\'},{\\'file\\':\\'b.png\\',\\'hash_value\\':\\'0\\'},"
                + "{\\'file\\':\\'d.png\\',\\'hash_value\\':\\'4\\'}]}'}", "GET /v1/assets/main");
        // The result goes back through sendToPlatform under call id 101, the id of the second
        // check in this test.
        assertEquals("[native] sendToPlatform(101, \"{\"files\":[{\"file\":\"b.png\",\"hash_value\":\"2\"},"
                + "{\"file\":\"c.png\",\"hash_value\":\"3\"}],\"removed_files\":[{\"file\":\"d.png\"}]}\")", difference);
    }

    @Test
    public void loginBonuses() throws Exception {
        check("sakashoLoginBonusGetLoginBonuses", "{'page':1,'ipp':20}", "GET /v1/login_bonuses?page=1&ipp=20");
        check("sakashoLoginBonusGetLoginBonusRecord", "{'id':2,'page':1,'ipp':20}", "GET /v1/login_bonuses/2?page=1&ipp=20");
        check("sakashoLoginBonusIncrementLoginCount", "{}", "POST /v1/login_bonuses");
        // Statuses for several ids add a status suffix; incrementing for ids POSTs to the bare ids
        // path.
        check("sakashoLoginBonusGetLoginBonusStatuses", "{'ids':[1,2]}", "GET /v1/login_bonuses/1,2/status");
        check("sakashoLoginBonusIncrementLoginCountIntArray", "{'ids':[1,2]}", "POST /v1/login_bonuses/1,2");
    }

    @Test
    public void friends() throws Exception {
        check("sakashoFriendGetFriends", "{'page':1,'ipp':20}", "GET /v1/friends?page=1&ipp=20");
        check("sakashoFriendSendFriendRequest", "{'id':9}", "POST /v1/friend_requests/9");
        check("sakashoFriendGetReceivedRequests", "{'page':1,'ipp':20}", "GET /v1/friend_requests/received_request?page=1&ipp=20");
        check("sakashoFriendGetSentRequests", "{'page':1,'ipp':20}", "GET /v1/friend_requests/sent_request?page=1&ipp=20");
        check("sakashoFriendAcceptFriendRequest", "{'id':5}", "PUT /v1/friend_requests/5/acception");
        check("sakashoFriendRefuseFriendRequest", "{'id':5}", "PUT /v1/friend_requests/5/refusal");
        check("sakashoFriendBlockFriendRequest", "{'id':5}", "PUT /v1/friend_requests/5/block");
        check("sakashoFriendUnblockFriendRequest", "{'id':5}", "PUT /v1/friend_requests/5/unblock");
        check("sakashoFriendDeleteFriendRequest", "{'id':5}", "DELETE /v1/friend_requests/5");
        check("sakashoFriendDeleteFriend", "{'id':9}", "DELETE /v1/friends/9");
        // friendLimit travels in the body as friend_limit, not in the path.
        check("sakashoFriendSetFriendsLimit", "{'friendLimit':50}", "PUT /v1/friends/limit {'friend_limit':50}");
    }

    @Test
    public void inviteCodeAndMessageQueues() throws Exception {
        check("sakashoInviteCodeGetInviteCode", "{}", "GET /v1/invite_code");
        check("sakashoInviteCodeUseInviteCode", "{'inviteCode':'X1'}", "PUT /v1/invite_code {'invite_code':'X1'}");
        // Only ipp reaches the query here; page 1 is not sent.
        check("sakashoMessageQueueGetMessageQueues", "{'page':1,'ipp':20}", "GET /v1/message_queues?ipp=20");
        // message is passed as JSON text but must appear in the body as a nested object, not as a
        // quoted string.
        check("sakashoMessageQueueSendMessageQueues", "{'playerIds':[2,3],'message':'{\\'gift\\':1}','expiredAt':'2027-01-01',"
                + "'serverDeleteFlag':true}", "POST /v1/message_queues {'player_ids':[2,3],'message':{'gift':1},'expired_at':'2027-01-01',"
                + "'server_delete_flag':true}");
        // names become the player path segment and playerSaveData is embedded as an object; the
        // token does not appear in the request body.
        String saved = check("sakashoMessageQueueSendMessageQueuesAndSave", "{'playerIds':[2],'message':'{}','expiredAt':'2027-01-01',"
                + "'serverDeleteFlag':false,'names':['base'],'playerSaveData':'{}','token':'t9'}", "PUT /v1/player/base/message_queues/send "
                + "{'player_ids':[2],'message':{},'expired_at':'2027-01-01','server_delete_flag':false,'player_save_data':{}}");
        // The token is expected back in the answer under the key cdrf_token.
        assertTrue(saved, saved.contains("\"cdrf_token\":\"t9\""));
        check("sakashoMessageQueueDeleteMessageQueues", "{'ids':[1,2]}", "DELETE /v1/message_queues/1,2");
        // Deleting and saving sends only the save data as the body, with the ids in the path.
        check("sakashoMessageQueueDeleteMessageQueuesAndSave", "{'ids':[1,2],'names':['base'],'playerSaveData':'{\\'hp\\':3}','token':'t9'}",
                "PUT /v1/player/base/message_queues/1,2 {'hp':3}");
    }

    @Test
    public void rankings() throws Exception {
        check("sakashoRankingGetRankings", "{}", "GET /v1/rankings");
        check("sakashoRankingGetRankingRecord", "{'id':1}", "GET /v1/rankings/1");
        // type 0 selects the around path and type 1 the friend_around path; the top ranks below
        // follow the same rule with top and friend_top.
        check("sakashoRankingGetRanksAroundSelf", "{'id':1,'type':0,'from':-2,'to':2}", "GET /v1/rankings/1/rank/around?from=-2&to=2");
        check("sakashoRankingGetRanksAroundSelf", "{'id':1,'type':1,'from':-2,'to':2}", "GET /v1/rankings/1/rank/friend_around?from=-2&to=2");
        check("sakashoRankingGetTopRanks", "{'id':1,'type':0,'page':1,'ipp':10}", "GET /v1/rankings/1/rank/top?page=1&ipp=10");
        check("sakashoRankingGetTopRanks", "{'id':1,'type':1,'page':1,'ipp':10}", "GET /v1/rankings/1/rank/friend_top?page=1&ipp=10");
        check("sakashoRankingUpdateRankingScore", "{'id':1,'score':100}", "POST /v1/rankings/1 {'score':100}");
        check("sakashoRankingClaimRankingRewards", "{'id':1}", "PUT /v1/rankings/1/rewards");
    }

    @Test
    public void regularRankings() throws Exception {
        check("sakashoRegularRankingGetRegularRankingCategories", "{'page':1,'ipp':10}",
                "GET /v1/regular_ranking/categories?page=1&ipp=10");
        check("sakashoRegularRankingGetRegularRankings", "{'categoryId':2,'page':1,'ipp':10}",
                "GET /v1/regular_ranking/categories/2?page=1&ipp=10");
        check("sakashoRegularRankingGetRegularRankingTopRanks", "{'categoryId':2,'targetId':3,'page':1,'ipp':10}",
                "GET /v1/regular_ranking/categories/2/3?page=1&ipp=10");
        check("sakashoRegularRankingGetRegularRankingRanksAroundTarget", "{'categoryId':2,'targetId':3,'from':-1,'to':1}",
                "GET /v1/regular_ranking/categories/2/3/around?from=-1&to=1");
        // playerId is optional and, when given, is appended as player_id after from and to.
        check("sakashoRegularRankingGetRegularRankingRanksAroundTarget", "{'categoryId':2,'targetId':3,'from':-1,'to':1,'playerId':9}",
                "GET /v1/regular_ranking/categories/2/3/around?from=-1&to=1&player_id=9");
    }

    @Test
    public void inquiries() throws Exception {
        check("sakashoInquiryGetInquiryResponses", "{'page':1,'ipp':10}", "GET /v1/inquiry?page=1&ipp=10");
        check("sakashoInquiryGetInquiryResponse", "{'uid':7}", "GET /v1/inquiry/7");
        // state is sent as flag; deleting sends flag 2 to the same path instead of a DELETE.
        check("sakashoInquirySetInquiryResponseStatus", "{'uid':7,'state':1}", "PUT /v1/inquiry/7 {'flag':1}");
        check("sakashoInquiryDeleteInquiryResponse", "{'uid':7}", "PUT /v1/inquiry/7 {'flag':2}");
        check("sakashoInquirySendInquiry", "{'subject':'s','body':'b'}", "POST /v1/inquiry {'subject':'s','body':'b'}");
        // inReplyToUid is renamed uid and comes first in the body.
        check("sakashoInquirySendInquiry", "{'subject':'s','body':'b','inReplyToUid':7}",
                "POST /v1/inquiry {'uid':7,'subject':'s','body':'b'}");
    }

    @Test
    public void logsAreSentByTheirLabelsLevel() throws Exception {
        // An info log is sent to the server with json_data as a nested object.
        check("sakashoLogSendLog", "{'label':'info','jsonData':'{\\'a\\':1}'}", "POST /v1/log {'label':'info','json_data':{'a':1}}");
        // A debug log is answered at once with an empty object under its call id 201.
        assertEquals("[native] sendToPlatform(201, \"{}\")", bridge("sakashoLogSendLog", 201, "{'label':'debug','jsonData':'{}'}"));
        // Exactly one info log request must have been recorded.
        assertEquals(1, count("POST /v1/log {\"label\":\"info\",\"json_data\":{\"a\":1}}"));
        // An unknown label is refused with LABEL_NOT_FOUND.
        assertTrue(bridge("sakashoLogSendLog", 202, "{'label':'trace','jsonData':'{}'}").contains("LABEL_NOT_FOUND"));
        // The numeric eventId 5 is sent as the string 5.
        check("sakashoHadoopLogSendLogToHadoop", "{'eventId':5,'jsonData':'{\\'a\\':1}'}", "POST /v1/hadoop_log {'event_id':'5','json_data':{'a':1}}");
    }

    @Test
    public void templateNgWordsAndBirthday() throws Exception {
        check("sakashoCommonTemplateGetCommonTemplate", "{'name':'t1'}", "GET /v1/template/t1/rendered");
        check("sakashoNgWordsValidate", "{'targets':{'name':'a b'}}", "POST /v1/ng_word_validation {'targets':{'name':'a b'}}");
        // As with inventory receipts, birthday is refused until relaunch and player creation.
        assertTrue(bridge("sakashoBirthdaySetBirthday", 200, "{'year':2000,'month':4}").contains("UNSUPPORTED_API_CALLED"));
        relaunchWithoutMobage();
        bridge("sakashoUserTokenCreatePlayer", 201, "{}");
        check("sakashoBirthdaySetBirthday", "{'year':2000,'month':4}", "POST /v1/birthday {'year':2000,'month':4}");
        // Month 13 is rejected with ILLEGAL_ARGUMENT.
        assertTrue(bridge("sakashoBirthdaySetBirthday", 202, "{'year':2000,'month':13}").contains("ILLEGAL_ARGUMENT"));
    }
}
