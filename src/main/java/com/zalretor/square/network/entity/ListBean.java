/*
 * Carries one list item from the network: its author as a UserBean and its body as a ContentBean.
 * The body may hold a group chat, video, text, audio, images, a song and topics. The whole item
 * moves between Android components as a Parcel. Each Parcelable class writes its fields in
 * writeToParcel and reads them back in the same order in its protected Parcel constructor, which
 * its CREATOR calls. Nested beans go through writeParcelable/readParcelable, while lists and plain
 * objects are Java-serialized into the parcel. getSource is the only getter that computes its
 * value, by passing the whole item to ContentTypeCodes.
 */
package com.zalretor.square.network.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvidor.lazymelon.chatgroup.MessageResourceInfo;
import com.lorvidor.lazymelon.chatgroup.Music;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.square.util.ContentTypeCodes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * ListBean is Parcelable but not Serializable. It can travel through Intents and Bundles as a
 * Parcelable, but Java serialization of it would throw NotSerializableException.
 */
public class ListBean implements Parcelable {
    private long digg_num;
    private long uid;
    private UserBean user;
    private long id;
    private ContentBean content;
    /**
     * Raw value stored by setSource; it is written to and read from the parcel, but getSource does
     * not return it.
     */
    private int source;
    private int type;
    private String location;
    private String impression_id;
    private String msg_id;
    private int reply_num;
    private int share_num;
    private int liked;
    private String unique_key;
    private int is_disgust;
    private String add_time;
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Setters that return this, like this one, can be chained after new ListBean(); the void
     * setters in this class cannot be chained.
     */
    public ListBean setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public String getAdd_time() {
        return add_time;
    }

    public ListBean setAdd_time(String add_time) {
        this.add_time = add_time;
        return this;
    }

    public int getIs_disgust() {
        return is_disgust;
    }

    public ListBean setIs_disgust(int is_disgust) {
        this.is_disgust = is_disgust;
        return this;
    }

    public long getDigg_num() {
        return digg_num;
    }

    public void setDigg_num(long digg_num) {
        this.digg_num = digg_num;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    // Returns a code derived from this item rather than the raw source field.
    public String getSource() {
        // Nothing is cached here: each call hands this object to ContentTypeCodes again, and the
        // int passed to setSource plays no part unless that helper reads it.
        return ContentTypeCodes.buildContentCode(this);
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getImpression_id() {
        return impression_id;
    }

    public void setImpression_id(String impression_id) {
        this.impression_id = impression_id;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public int getReply_num() {
        return reply_num;
    }

    public void setReply_num(int reply_num) {
        this.reply_num = reply_num;
    }

    public int getShare_num() {
        return share_num;
    }

    public void setShare_num(int share_num) {
        this.share_num = share_num;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public String getUnique_key() {
        return unique_key;
    }

    public void setUnique_key(String unique_key) {
        this.unique_key = unique_key;
    }

    /**
     * Leaves every reference field null and every number 0; callers fill it through setters, while
     * the protected Parcel constructor is used when restoring from a parcel.
     */
    public ListBean() {
    }

    /**
     * Any part of the body may be null. writeParcelable and writeSerializable record a null marker
     * for it, and the matching reads return null, so partly filled items survive parceling.
     */
    public static class ContentBean implements Parcelable{
        private GroupChatBean group_chat;
        private VideoData    video;
        private String text;
        private AudioData audio;
        /**
         * Starts at 0 and is parceled with the other fields, so a value set before parceling
         * survives the round trip.
         */
        private int      audioStatus   = 0;
        private ArrayList<MessageResourceInfo> images;
        private Music                          song;
        private ArrayList<TopicData>           topics;

        public long getVid() {
            // When video is null this returns 0 instead of throwing a NullPointerException; for
            // example, a text-only item gives 0 without touching VideoData.
            if (video == null) { return 0;}
            return video.getVid();
        }

        public ArrayList<TopicData> getTopics() {
            return topics;
        }

        public ContentBean setTopics(ArrayList<TopicData> topics) {
            this.topics = topics;
            return this;
        }

        public Music getSong() {
            return song;
        }

        public ContentBean setSong(Music song) {
            this.song = song;
            return this;
        }

        public String getText() {
            return text;
        }

        public ContentBean setText(String text) {
            this.text = text;
            return this;
        }

        public GroupChatBean getGroup_chat() {
            return group_chat;
        }

        public void setGroup_chat(GroupChatBean group_chat) {
            this.group_chat = group_chat;
        }

        public VideoData getVideo() {
            return video;
        }

        public void setVideo(VideoData video) {
            this.video = video;
        }

        public AudioData getAudio() {
            return audio;
        }

        public ContentBean setAudio(AudioData audio) {
            this.audio = audio;
            return this;
        }

        public int getAudioStatus() {
            return audioStatus;
        }

        public void setAudioStatus(int audioStatus) {
            this.audioStatus = audioStatus;
        }

        /**
         * Typed as List although the field and setter use ArrayList; the same list object is
         * returned, so changes made by the caller show up in this bean.
         */
        public List<MessageResourceInfo> getImages() {
            return images;
        }

        public ContentBean setImages(ArrayList<MessageResourceInfo> images) {
            this.images = images;
            return this;
        }

        /**
         * Implements both Parcelable and Serializable. It can be nested in ContentBean's parcel
         * through writeParcelable and can also be handled as a plain Java object.
         */
        public static class GroupChatBean implements Parcelable,Serializable{

            private String              group_name;
            private String              tag_icon;
            private String              tag_text;
            private TopicBean           topic;
            private String              tag_start_color;
            private String              tag_end_color;
            private String              group_admin_icon;
            private int                 group_flower;
            private String              group_id;
            private long                state;
            private long                total_user_cnt;
            /**
             * Parceled as one object through writeSerializable. That works because UserActivities
             * and its nested UserBean both implement Serializable.
             */
            private ArrayList<UserActivities> user_activities;

            public ArrayList<UserActivities> getUser_activities() {
                return user_activities;
            }

            public GroupChatBean setUser_activities(
                    ArrayList<UserActivities> user_activities) {
                this.user_activities = user_activities;
                return this;
            }

            public long getTotal_user_cnt() {
                return total_user_cnt;
            }

            public GroupChatBean setTotal_user_cnt(long total_user_cnt) {
                this.total_user_cnt = total_user_cnt;
                return this;
            }

            public long getState() {
                return state;
            }

            public GroupChatBean setState(long state) {
                this.state = state;
                return this;
            }

            public String getGroup_id() {
                return group_id;
            }

            public GroupChatBean setGroup_id(String group_id) {
                this.group_id = group_id;
                return this;
            }

            public String getGroup_admin_icon() {
                return group_admin_icon;
            }

            public GroupChatBean setGroup_admin_icon(String group_admin_icon) {
                this.group_admin_icon = group_admin_icon;
                return this;
            }

            public int getGroup_flower() {
                return group_flower;
            }

            public GroupChatBean setGroup_flower(int group_flower) {
                this.group_flower = group_flower;
                return this;
            }

            public String getGroup_name() {
                return group_name;
            }

            public void setGroup_name(String group_name) {
                this.group_name = group_name;
            }

            public String getTag_icon() {
                return tag_icon;
            }

            public void setTag_icon(String tag_icon) {
                this.tag_icon = tag_icon;
            }

            public String getTag_text() {
                return tag_text;
            }

            public void setTag_text(String tag_text) {
                this.tag_text = tag_text;
            }

            public TopicBean getTopic() {
                return topic;
            }

            public void setTopic(TopicBean topic) {
                this.topic = topic;
            }

            public String getTag_start_color() {
                return tag_start_color;
            }

            public void setTag_start_color(String tag_start_color) {
                this.tag_start_color = tag_start_color;
            }

            public String getTag_end_color() {
                return tag_end_color;
            }

            public void setTag_end_color(String tag_end_color) {
                this.tag_end_color = tag_end_color;
            }

            /**
             * For building the bean by hand through setters; parceling uses the protected
             * constructor below.
             */
            public GroupChatBean() {
            }



            @Override
            public int describeContents() {
                // 0 tells Android this object's own fields carry no file descriptors or other
                // special contents.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Field order here is the wire format: the Parcel constructor reads the same 12
                // values in the same sequence. Adding, removing or reordering one field must be
                // done in both places, or every later read gets the wrong bytes.
                dest.writeString(this.group_name);
                dest.writeString(this.tag_icon);
                dest.writeString(this.tag_text);
                // Written with its class name and then its own writeToParcel; a null topic is
                // written as a null marker and read back as null.
                dest.writeParcelable(this.topic, flags);
                dest.writeString(this.tag_start_color);
                dest.writeString(this.tag_end_color);
                dest.writeString(this.group_admin_icon);
                dest.writeInt(this.group_flower);
                dest.writeString(this.group_id);
                dest.writeLong(this.state);
                dest.writeLong(this.total_user_cnt);
                dest.writeSerializable(this.user_activities);
            }

            protected GroupChatBean(Parcel in) {
                this.group_name = in.readString();
                this.tag_icon = in.readString();
                this.tag_text = in.readString();
                // The TopicBean class loader lets readParcelable resolve the class name written by
                // writeParcelable and find its CREATOR.
                this.topic = in.readParcelable(TopicBean.class.getClassLoader());
                this.tag_start_color = in.readString();
                this.tag_end_color = in.readString();
                this.group_admin_icon = in.readString();
                this.group_flower = in.readInt();
                this.group_id = in.readString();
                this.state = in.readLong();
                this.total_user_cnt = in.readLong();
                // Only the ArrayList class is checked by this cast; element types are not verified
                // until an element is used.
                this.user_activities = (ArrayList<UserActivities>) in.readSerializable();
            }

            /**
             * Parcelable-only topic for a group chat, holding audio and text strings and an
             * audioStatus that defaults to 0. Its three fields are parceled in the order audio,
             * text, audioStatus.
             */
            public static class TopicBean implements Parcelable {
                private String audio;
                private String text;
                private int audioStatus = 0;

                public TopicBean() {
                }

                protected TopicBean(Parcel in) {
                    this.audio = in.readString();
                    this.text = in.readString();
                    this.audioStatus = in.readInt();
                }

                public String getAudio() {
                    return audio;
                }

                public void setAudio(String audio) {
                    this.audio = audio;
                }

                public String getText() {
                    return text;
                }

                public void setText(String text) {
                    this.text = text;
                }

                public int getAudioStatus() {
                    return audioStatus;
                }

                public void setAudioStatus(int audioStatus) {
                    this.audioStatus = audioStatus;
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(this.audio);
                    dest.writeString(this.text);
                    dest.writeInt(this.audioStatus);
                }

                /**
                 * Android looks up this public static CREATOR field when a TopicBean is read with
                 * readParcelable; newArray lets it build typed arrays.
                 */
                public static final Parcelable.Creator<TopicBean> CREATOR = new Parcelable.Creator<TopicBean>() {
                    @Override
                    public TopicBean createFromParcel(Parcel source) {
                        return new TopicBean(source);
                    }

                    @Override
                    public TopicBean[] newArray(int size) {
                        return new TopicBean[size];
                    }
                };
            }

            /**
             * Used by readParcelable in ContentBean's Parcel constructor to rebuild group_chat.
             */
            public static final Parcelable.Creator<GroupChatBean> CREATOR = new Parcelable.Creator<GroupChatBean>() {
                @Override
                public GroupChatBean createFromParcel(Parcel source) {
                    return new GroupChatBean(source);
                }

                @Override
                public GroupChatBean[] newArray(int size) {
                    return new GroupChatBean[size];
                }
            };
        }

        public ContentBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Mixes two mechanisms: group_chat and video go through Parcelable, while audio,
            // images, song and topics are Java-serialized into the parcel. The reads below follow
            // the same eight-step order.
            dest.writeParcelable(this.group_chat, flags);
            dest.writeParcelable(this.video, flags);
            dest.writeString(this.text);
            // AudioData implements Serializable, so it can be written here with its duration and
            // both URL strings.
            dest.writeSerializable(this.audio);
            dest.writeInt(this.audioStatus);
            dest.writeSerializable(this.images);
            dest.writeSerializable(this.song);
            // TopicData is Serializable, so the topics list is serialized element by element
            // inside the parcel.
            dest.writeSerializable(this.topics);
        }

        protected ContentBean(Parcel in) {
            this.group_chat = in.readParcelable(GroupChatBean.class.getClassLoader());
            // VideoData's own class loader is passed so its CREATOR can be found even though the
            // class lives in another package.
            this.video = in.readParcelable(VideoData.class.getClassLoader());
            this.text = in.readString();
            // Casts back to the types written above; a null written there comes back as null here.
            this.audio = (AudioData) in.readSerializable();
            this.audioStatus = in.readInt();
            this.images = (ArrayList<MessageResourceInfo>) in.readSerializable();
            this.song = (Music) in.readSerializable();
            this.topics = (ArrayList<TopicData>) in.readSerializable();
        }

        /**
         * Found by ListBean's Parcel constructor through readParcelable to rebuild the content
         * field.
         */
        public static final Parcelable.Creator<ContentBean> CREATOR = new Parcelable.Creator<ContentBean>() {
            @Override
            public ContentBean createFromParcel(Parcel source) {
                return new ContentBean(source);
            }

            @Override
            public ContentBean[] newArray(int size) {
                return new ContentBean[size];
            }
        };
    }

    /**
     * Author data, both Parcelable for ListBean's parcel and Serializable, so Topic and
     * UserActivities, which are serialized as plain Java objects, can hold it.
     */
    public static class UserBean implements Parcelable , Serializable {
        private int    sex;
        private String nick_name;
        private String user_icon;
        private String age_string;
        private int    is_online;

        public long getUid() {
            return uid;
        }

        public UserBean setUid(long uid) {
            this.uid = uid;
            return this;
        }

        /**
         * Separate from ListBean's own uid field; the two are set and parceled independently, so
         * nothing keeps them equal. Its place among the declarations does not affect the parcel,
         * where it is written last.
         */
        private long uid;


        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getUser_icon() {
            return user_icon;
        }

        public void setUser_icon(String user_icon) {
            this.user_icon = user_icon;
        }

        public String getAge_string() {
            return age_string;
        }

        public void setAge_string(String age_string) {
            this.age_string = age_string;
        }

        public int getIs_online() {
            return is_online;
        }

        public void setIs_online(int is_online) {
            this.is_online = is_online;
        }

        public UserBean() {
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes six values in the order sex, nick_name, user_icon, age_string, is_online,
            // uid; the constructor below reads them back in that same order.
            dest.writeInt(this.sex);
            dest.writeString(this.nick_name);
            dest.writeString(this.user_icon);
            dest.writeString(this.age_string);
            dest.writeInt(this.is_online);
            dest.writeLong(this.uid);
        }

        protected UserBean(Parcel in) {
            this.sex = in.readInt();
            this.nick_name = in.readString();
            this.user_icon = in.readString();
            this.age_string = in.readString();
            this.is_online = in.readInt();
            this.uid = in.readLong();
        }

        public static final Parcelable.Creator<UserBean> CREATOR = new Parcelable.Creator<UserBean>() {
            @Override
            public UserBean createFromParcel(Parcel source) {
                return new UserBean(source);
            }

            @Override
            public UserBean[] newArray(int size) {
                return new UserBean[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 17 values in declaration order. user and content are nested Parcelables written
        // with their class names, so either may be null.
        dest.writeLong(this.digg_num);
        dest.writeLong(this.uid);
        dest.writeParcelable(this.user, flags);
        dest.writeLong(this.id);
        dest.writeParcelable(this.content, flags);
        // The raw int is parceled even though getSource computes its result elsewhere, so the
        // value set through setSource survives a round trip.
        dest.writeInt(this.source);
        dest.writeInt(this.type);
        dest.writeString(this.location);
        dest.writeString(this.impression_id);
        dest.writeString(this.msg_id);
        dest.writeInt(this.reply_num);
        dest.writeInt(this.share_num);
        dest.writeInt(this.liked);
        dest.writeString(this.unique_key);
        dest.writeInt(this.is_disgust);
        dest.writeString(this.add_time);
        dest.writeLong(this.timestamp);
    }

    /**
     * Mirror of writeToParcel: 17 reads in the same order. It is protected, so outside code
     * rebuilds items through CREATOR.
     */
    protected ListBean(Parcel in) {
        this.digg_num = in.readLong();
        this.uid = in.readLong();
        // UserBean's class loader is passed so readParcelable can resolve the nested class by
        // name; ContentBean below is read the same way.
        this.user = in.readParcelable(UserBean.class.getClassLoader());
        this.id = in.readLong();
        this.content = in.readParcelable(ContentBean.class.getClassLoader());
        this.source = in.readInt();
        this.type = in.readInt();
        this.location = in.readString();
        this.impression_id = in.readString();
        this.msg_id = in.readString();
        this.reply_num = in.readInt();
        this.share_num = in.readInt();
        this.liked = in.readInt();
        this.unique_key = in.readString();
        this.is_disgust = in.readInt();
        this.add_time = in.readString();
        this.timestamp = in.readLong();
    }

    /**
     * Required by Android to rebuild a ListBean from a Parcel, for example when it is read back
     * from an Intent extra or a Bundle.
     */
    public static final Parcelable.Creator<ListBean> CREATOR = new Parcelable.Creator<ListBean>() {
        @Override
        public ListBean createFromParcel(Parcel source) {
            return new ListBean(source);
        }

        @Override
        public ListBean[] newArray(int size) {
            return new ListBean[size];
        }
    };
}
