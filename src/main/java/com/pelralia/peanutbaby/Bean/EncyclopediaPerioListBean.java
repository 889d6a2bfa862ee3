/*
 * Maps the list of periods under data, each an id and a name, plus the id to select first.
 */
package com.pelralia.peanutbaby.Bean;

import java.util.List;

/**
 * 百科孕期列表 (EncyclopediaPeriodList): data.period[] 与默认选中的 default_id。
 */
public class EncyclopediaPerioListBean extends ResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<PeriodBean> period;
        /**
         * This is a plain string; nothing here checks that it appears among the ids in period.
         */
        private String default_id;

        public List<PeriodBean> getPeriod() {
            return period;
        }

        public String getDefault_id() {
            return default_id;
        }

        public static class PeriodBean {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
