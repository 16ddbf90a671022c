/*
 * Fetches the invite list synchronously through the mapi service and turns it into an
 * InviteRecord. It checks the raw answer, decodes it into InviteDataListRes and checks its code,
 * then copies each InviteRankItem into an InviteInfoObj in list order.
 */
package com.sankuai.meituan.pai.model.datarequest.invite;

import android.content.Context;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiResponse;
import com.sankuai.meituan.pai.apimodel.InvitelistBin;
import com.sankuai.meituan.pai.model.InviteDataListRes;
import com.sankuai.meituan.pai.model.InviteRankItem;
import com.sankuai.meituan.pai.model.datarequest.DataSource;
import com.sankuai.meituan.pai.util.MApiUtils;
import com.sankuai.model.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's invite records: the app's invite list (InvitelistBin), run blocking on the
 * caller's thread, each invitee an InviteInfoObj (name, id, income); a failed call or an answer with
 * a code other than 0 throws.
 */
public class InviteRecordRequest implements Request<InviteRecord> {

    private final Context context;

    public InviteRecordRequest(Context context) {
        this.context = context;
    }

    @Override
    public InviteRecord execute(DataSource source) throws IOException {
        // The source argument is not consulted: every call goes to the mapi service, with its
        // cache type set to DISABLED.
        InvitelistBin bin = new InvitelistBin();
        bin.cacheType = CacheType.DISABLED;
        // execSync blocks the calling thread until the answer arrives.
        MApiResponse response = MApiUtils.getInstance(context).mApiService.execSync(bin.getRequest());
        if (!response.isSuccess() || !(response.getData() instanceof DPObject)) {
            // Uses the server's message content when there is one, and a fixed text otherwise.
            throw new IOException(response.getMsg() != null ? response.getMsg().getContent() : "invite list failed");
        }
        InviteDataListRes res;
        try {
            res = ((DPObject) response.getData()).decodeToObject(InviteDataListRes.DECODER);
        } catch (ArchiveException e) {
            throw new IOException(e);
        }
        // A decoded answer can still be a failure: any code other than 0 throws, carrying the
        // server's msg.
        if (res == null || res.code != 0) {
            throw new IOException(res != null ? res.msg : "invite list failed");
        }
        InviteRecord record = new InviteRecord();
        List<InviteRecord.InviteInfoObj> objs = new ArrayList<>();
        // A missing data object or item list is not an error; the record then holds an empty list
        // and still reports success.
        if (res.data != null && res.data.inviteItemList != null) {
            for (InviteRankItem item : res.data.inviteItemList) {
                InviteRecord.InviteInfoObj obj = new InviteRecord.InviteInfoObj();
                obj.setUserName(item.inviteeName);
                obj.setUserId(item.inviteeId);
                obj.setIncome(item.income);
                objs.add(obj);
            }
        }
        record.setInviteObjs(objs);
        record.setResult(true);
        return record;
    }
}
