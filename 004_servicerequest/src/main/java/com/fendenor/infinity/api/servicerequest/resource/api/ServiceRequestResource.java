package com.fendenor.infinity.api.servicerequest.resource.api;

import com.dbp.core.api.Resource;
import com.konylabs.middleware.dataobject.Result;

public interface ServiceRequestResource extends Resource {

	public Result createOrder(String param1, String param2, String param3, String param4, String param5, String param6,
			String param7, String param8, String param9);

	public Result getTemplateDetails(String param1, String param2, String param3, String param4);

	public Result getOrderDetails(String param1, String param2, String param3, String param4, String param5,
			String param6, String param7, String param8, String param9, String param10, String param11);

	public Result triggerForStatus(String param1, String param2, String param3, String param4, String param5,
			String param6, String param7, String param8);

	public Result approveSR(String param1, String param2, String param3, String param4, String param5, String param6,
			String param7);

	public Result rejectSR(String param1, String param2, String param3, String param4, String param5);

	public Result withdrawSR(String param1, String param2, String param3, String param4, String param5);

	public Result getSRdetailsForID(String param1, String param2, String param3, String param4);

	public Result updateSR(String param1, String param2, String param3, String param4, String param5, String param6);

	public Result cancelSR(String param1, String param2, String param3, String param4, String param5, String param6);

	public Result getHistorySR(String param1, String param2, String param3, String param4);

	public Result getSRDetailsBasedOnCriteria(String param1, String param2, String param3, String param4, String param5,
			String param6, String param7, String param8, String param9, String param10, String param11);

}
