/*
 * Holds one page of course comments as mapped by CourseApi.getCourseComments through a Gson
 * TypeToken. Under Gson's default naming the field names serve as the JSON keys, so renaming a
 * field changes which key it reads. Top-level fields carry paging numbers and per-user values. The
 * nested DataBean holds one comment each, and DiscussionAsk holds an attached object inside a
 * comment. The getters and setters only copy values; nothing is validated or derived.
 */
package sina.com.cn.courseplugin.model;

import java.util.List;

public class CommentModel extends BaseModel {
    /**
     * is_buy, is_comment and comment_star are ints, so a key missing from the JSON leaves them at
     * 0. That default cannot be told apart from a 0 the server actually sent.
     */
    private int is_buy;
    private int is_comment;
    private int comment_star;
    private int page;
    private int num;
    /**
     * total is a String while page, num and pages are ints. Comparing it with those counts needs
     * parsing first, and that parse fails if total is not numeric.
     */
    private String total;
    private int pages;
    /**
     * data keeps the comments in the order of the JSON array. It is null, not empty, when the key
     * is absent, so check it before iterating.
     */
    private List<DataBean> data;

    public int getIs_buy() {
        return is_buy;
    }

    public void setIs_buy(int is_buy) {
        this.is_buy = is_buy;
    }

    public int getIs_comment() {
        return is_comment;
    }

    public void setIs_comment(int is_comment) {
        this.is_comment = is_comment;
    }

    public int getComment_star() {
        return comment_star;
    }

    public void setComment_star(int comment_star) {
        this.comment_star = comment_star;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Being static, DataBean can be created without an enclosing CommentModel instance. Gson needs
     * this when it builds the elements of the data list.
     */
    public static class DataBean extends BaseModel{

        private String id;
        private String discussion_id;
        /**
         * Flag-like values such as is_anonymous, is_top and is_good are Strings, while is_praise
         * and comment_type are ints. Each must be compared in its own type, for example "1"
         * against 1.
         */
        private String is_anonymous;
        private String image;
        private String name;
        private String uid;
        private String content;
        private String c_time;
        /**
         * reply_num and replay_num, reply_id and replay_id, and praise_num and parise_num are
         * separate fields bound to separate keys. Setting one never updates its partner, so read
         * whichever one the response fills.
         */
        private String reply_num;
        private String praise_num;
        private String replay_num;
        private String replay_id;
        private String reply_id;
        private String root_reply_id;
        private String is_top;
        private String is_good;
        private int is_praise;
        private String up_down;
        /**
         * media_list, last_replays and relation_info are typed Object, so Gson fills them with
         * generic forms such as maps, lists, strings or doubles. Readers must check the runtime
         * type before casting.
         */
        private Object media_list;
        private Object last_replays;
        private Object relation_info;
        /**
         * Maps a nested JSON object and stays null when the comment carries none.
         */
        private DiscussionAsk discussion_ask;
        private String u_type;
        private String cmn_id;
        private String relation_id;
        private String cmn_type;
        private int comment_type;
        /**
         * comment_star and user_comment_star are distinct from each other and from
         * CommentModel.comment_star. Each is filled only from its own key.
         */
        private int comment_star;
        private int user_comment_star;
        private int user_is_comment;
        private String parise_num;
        private int is_parise;
        private String c_time_fmt;
        /**
         * parent_relation_id is an int while relation_id and child_relation_id are Strings, so
         * matching them against each other needs a conversion.
         */
        private int parent_relation_id;


        public int getComment_type() {
            return comment_type;
        }

        public void setComment_type(int comment_type) {
            this.comment_type = comment_type;
        }

        public int getUser_is_comment() {
            return user_is_comment;
        }

        public void setUser_is_comment(int user_is_comment) {
            this.user_is_comment = user_is_comment;
        }

        public int getUser_comment_star() {
            return user_comment_star;
        }

        public void setUser_comment_star(int user_comment_star) {
            this.user_comment_star = user_comment_star;
        }

        public int getComment_star() {
            return comment_star;
        }

        public void setComment_star(int comment_star) {
            this.comment_star = comment_star;
        }

        public String getCmn_type() {
            return cmn_type;
        }

        public void setCmn_type(String cmn_type) {
            this.cmn_type = cmn_type;
        }

        public String getRelation_id() {
            return relation_id;
        }

        public void setRelation_id(String relation_id) {
            this.relation_id = relation_id;
        }

        public String getCmn_id() {
            return cmn_id;
        }

        public void setCmn_id(String cmn_id) {
            this.cmn_id = cmn_id;
        }

        public String getU_type() {
            return u_type;
        }

        public void setU_type(String u_type) {
            this.u_type = u_type;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getReply_id() {
            return reply_id;
        }

        public void setReply_id(String reply_id) {
            this.reply_id = reply_id;
        }

        public String getRoot_reply_id() {
            return root_reply_id;
        }

        public void setRoot_reply_id(String root_reply_id) {
            this.root_reply_id = root_reply_id;
        }

        public String getC_time() {
            return c_time;
        }

        public void setC_time(String c_time) {
            this.c_time = c_time;
        }

        public String getReply_num() {
            return reply_num;
        }

        public void setReply_num(String reply_num) {
            this.reply_num = reply_num;
        }

        public String getPraise_num() {
            return praise_num;
        }

        public void setPraise_num(String praise_num) {
            this.praise_num = praise_num;
        }

        public String getIs_top() {
            return is_top;
        }

        public void setIs_top(String is_top) {
            this.is_top = is_top;
        }

        public String getIs_good() {
            return is_good;
        }

        public void setIs_good(String is_good) {
            this.is_good = is_good;
        }

        public String getUp_down() {
            return up_down;
        }

        public void setUp_down(String up_down) {
            this.up_down = up_down;
        }

        public String getIs_anonymous() {
            return is_anonymous;
        }

        public void setIs_anonymous(String is_anonymous) {
            this.is_anonymous = is_anonymous;
        }

        public String getChild_relation_id() {
            return child_relation_id;
        }

        public void setChild_relation_id(String child_relation_id) {
            this.child_relation_id = child_relation_id;
        }

        /**
         * Fields declared between methods bind the same way as those at the top; their position in
         * the class does not affect mapping.
         */
        private String child_relation_id;
        public String getDiscussion_type() {
            return discussion_type;
        }

        public void setDiscussion_type(String discussion_type) {
            this.discussion_type = discussion_type;
        }

        private String discussion_type;
        public String getDiscussion_id() {
            return discussion_id;
        }

        public void setDiscussion_id(String discussion_id) {
            this.discussion_id = discussion_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public Object getRelation_info() {
            return relation_info;
        }

        public void setRelation_info(Object relation_info) {
            this.relation_info = relation_info;
        }

        public Object getMedia_list() {
            return media_list;
        }

        public void setMedia_list(Object media_list) {
            this.media_list = media_list;
        }

        public int getIs_praise() {
            return is_praise;
        }

        public void setIs_praise(int is_praise) {
            this.is_praise = is_praise;
        }

        public Object getLast_replays() {
            return last_replays;
        }

        public void setLast_replays(Object last_replays) {
            this.last_replays = last_replays;
        }

        public DiscussionAsk getDiscussion_ask() {
            return discussion_ask;
        }

        public void setDiscussion_ask(DiscussionAsk discussion_ask) {
            this.discussion_ask = discussion_ask;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getParise_num() {
            return parise_num;
        }

        public void setParise_num(String parise_num) {
            this.parise_num = parise_num;
        }

        public int getIs_parise() {
            return is_parise;
        }

        public void setIs_parise(int is_parise) {
            this.is_parise = is_parise;
        }

        public String getReplay_num() {
            return replay_num;
        }

        public void setReplay_num(String replay_num) {
            this.replay_num = replay_num;
        }

        public String getReplay_id() {
            return replay_id;
        }

        public void setReplay_id(String replay_id) {
            this.replay_id = replay_id;
        }

        public String getC_time_fmt() {
            return c_time_fmt;
        }

        public void setC_time_fmt(String c_time_fmt) {
            this.c_time_fmt = c_time_fmt;
        }

        public int getParent_relation_id() {
            return parent_relation_id;
        }

        public void setParent_relation_id(int parent_relation_id) {
            this.parent_relation_id = parent_relation_id;
        }

        /**
         * DiscussionAsk does not extend BaseModel, so it is not Serializable. Java serialization
         * of a DataBean works only while discussion_ask is null.
         */
        public static class DiscussionAsk {

            private String id;
            private String q_id;
            private String p_uid;
            private String content;
            private String status;
            /**
             * price stays a String as received, so any arithmetic on it needs parsing first.
             */
            private String price;
            private String a_summary;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getQ_id() {
                return q_id;
            }

            public void setQ_id(String q_id) {
                this.q_id = q_id;
            }

            public String getP_uid() {
                return p_uid;
            }

            public void setP_uid(String p_uid) {
                this.p_uid = p_uid;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getA_summary() {
                return a_summary;
            }

            public void setA_summary(String a_summary) {
                this.a_summary = a_summary;
            }
        }
    }
}
