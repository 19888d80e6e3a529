package com.dornemex.youshang.android.sale.model.invsa;

import com.dornemex.youshang.android.scm.model.invsa.UploadInvSa;

import java.util.List;

/**
 * Body of the retail open API settle call (jdy.possettle.settle): {"paras":{"data":[bills]}}.
 */
public class PosSettleReq {

    private Paras paras;

    public void setParas(Paras paras) {
        this.paras = paras;
    }

    /**
     * The bills to settle.
     */
    public static class Paras {

        private List<UploadInvSa> data;

        public void setData(List<UploadInvSa> data) {
            this.data = data;
        }
    }
}
