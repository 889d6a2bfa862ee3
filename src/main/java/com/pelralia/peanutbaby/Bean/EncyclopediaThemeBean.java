/*
 * Maps the list of topics under data, each an id and a name, plus the id to select first.
 */
package com.pelralia.peanutbaby.Bean;

import java.util.List;

/**
 * 百科某孕期下的专题列表 (EncyclopediaThemeList): data.topic[] 与默认选中的 default_id。
 */
public class EncyclopediaThemeBean extends ResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<TopicBean> topic;
        /**
         * This is a plain string; nothing here checks that it appears among the ids in topic.
         */
        private String default_id;

        public List<TopicBean> getTopic() {
            return topic;
        }

        public String getDefault_id() {
            return default_id;
        }

        public static class TopicBean {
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
