/*
 * Parses server answers with the app's shared Gson and checks the similar malls of a store save
 * result and the counts and entries of the committed task list.
 */
package com.sankuai.meituan.pai.model.datarequest.mall;

import static org.junit.Assert.assertEquals;

import com.sankuai.meituan.pai.model.datarequest.mall.model.MallPoi;
import com.sankuai.meituan.pai.model.datarequest.mall.model.StoreSaveResult;
import com.sankuai.meituan.pai.model.datarequest.task.commit.CommitedTaskListResult;
import com.sankuai.meituan.pai.util.GsonProvider;

import java.util.List;

import org.junit.Test;

public class MallSaveResultTest {

    @Test
    public void aStoreSaveAnswersItsSimilarMallsNearestFirst() {
        // The similars arrive out of order, at distances 900, 30 and 300, so any order kept from
        // the JSON would fail the checks below.
        StoreSaveResult result = GsonProvider.getInstance().get().fromJson(
                "{\"zbPoiId\":7,\"similars\":[{\"poiId\":1,\"pointName\":\"far\",\"distance\":900},"
                        + "{\"poiId\":2,\"pointName\":\"near\",\"distance\":30},"
                        + "{\"poiId\":3,\"pointName\":\"middle\",\"distance\":300}]}",
                StoreSaveResult.class);

        // Sorted by distance ascending: near (30), middle (300), then far (900), which is checked
        // by its poiId 1.
        List<MallPoi> sorted = MallPoi.sortPoiWithDistance(result.getSimilars());

        assertEquals("near", sorted.get(0).getPointName());
        assertEquals("middle", sorted.get(1).getPointName());
        assertEquals(1L, sorted.get(2).getPoiId());
    }

    @Test
    public void theCommittedListCarriesItsSubmittedTasksAndCounts() {
        // The second entry has no status, so a missing field must not stop the list from parsing,
        // and both entries are counted.
        CommitedTaskListResult result = GsonProvider.getInstance().get().fromJson(
                "{\"totalCount\":2,\"auditPendingCount\":1,\"auditedCount\":1,"
                        + "\"list\":[{\"poiName\":\"shop A\",\"status\":\"pending\"},{\"poiName\":\"shop B\"}]}",
                CommitedTaskListResult.class);

        assertEquals(2, result.getList().size());
        assertEquals("shop A", result.getList().get(0).poiName);
        assertEquals(1, result.getAuditPendingCount());
    }
}
