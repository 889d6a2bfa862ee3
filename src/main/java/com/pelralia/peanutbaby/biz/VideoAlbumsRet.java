/*
 * Response model for one albums page and its next cursor, read through getters only. With no
 * setters, any field, the lists included, stays null when the response leaves it out.
 */
package com.pelralia.peanutbaby.biz;

import com.pelralia.peanutbaby.Bean.ResultBean;

import java.util.List;

/**
 * 旧版课程专辑列表 (LessonVideoAlbumsURLHead): albumsData.albums[] 与翻页游标 albumsData.next。
 */
public class VideoAlbumsRet extends ResultBean {

    private AlbumsDataBean albumsData;

    public AlbumsDataBean getAlbumsData() {
        return albumsData;
    }

    public static class AlbumsDataBean {
        private String next;
        private List<AlbumBean> albums;

        public String getNext() {
            return next;
        }

        public List<AlbumBean> getAlbums() {
            return albums;
        }

        /**
         * 一个专辑，vdids 为其中各课程的 id。同一 id 的专辑视为同一个，翻页时据此判断是否已加入列表。
         */
        public static class AlbumBean {
            private String id;
            private String imgurl;
            private String title;
            private List<String> vdids;

            public String getId() {
                return id;
            }

            public String getImgurl() {
                return imgurl;
            }

            public String getTitle() {
                return title;
            }

            public List<String> getVdids() {
                return vdids;
            }

            /**
             * Only id is compared, so an album fetched again with a changed title, image or vdids
             * still matches the entry already listed.
             */
            @Override
            public boolean equals(Object o) {
                return o instanceof AlbumBean && id != null && id.equals(((AlbumBean) o).id);
            }

            @Override
            public int hashCode() {
                // Hashes the same id field, so matching albums hash alike; a null id hashes to 0.
                return id == null ? 0 : id.hashCode();
            }
        }
    }
}
