package com.obtarel.denarangers;

import com.mobage.android.analytics.GameEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter
{

	/**
	 * Null arrays throw NullPointerException; any JSONException drops the whole event unreported,
	 * and a repeated key keeps its last value.
	 */
	public static void ReportEvent( String eventName, KeyValuePair[] eventParams, KeyValuePair[] gameImpressParams )
	{
	    JSONObject eventParamsSon = new JSONObject();
	    JSONObject gameImpressParamsSon = new JSONObject();

	    try
	    {
	    	/* Pop out the event key-values */
		    for ( int i = 0; i < eventParams.length; ++i )
		    {
		    	KeyValuePair pair = (KeyValuePair)eventParams[ i ];
		    	eventParamsSon.put( pair.key , pair.value );
		    }

		    // GameImpress Reserved Key-Values
		    for ( int i = 0; i < gameImpressParams.length; ++i )
		    {
		    	KeyValuePair pair = (KeyValuePair)gameImpressParams[ i ];
				gameImpressParamsSon.put( pair.key , pair.value );
			}
	    }
	    catch (JSONException e) {
			e.printStackTrace();
			return;
		}

	    GameEvent event = new GameEvent(eventName, eventParamsSon, gameImpressParamsSon);
	    com.mobage.android.analytics.EventReporter.report(event);
	}

}
