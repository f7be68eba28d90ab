/*
 * Renders a user's saved items, mixing four kinds in one list keyed by a type string: "0" a post,
 * "1" a companion trip, "2" a question or answer, "3" a route. Each kind is read from its own
 * nested object but fills the same row views, so every branch sets the visibility, style and text
 * it depends on. A post row can also show the post it quotes in a nested block that opens that
 * post. The delete button resolves the saved object's id for the row's type and asks UserActions
 * to remove the save. On success the entry leaves the list, the OnDeletedListener is told, and the
 * list redraws.
 */
package com.lanrivex.qingyi.adapter.post;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.action.UserActions;
import com.lanrivex.qingyi.activity.detailPage.PostDetailActivity;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.bean.company.CompanyDetailData;
import com.lanrivex.qingyi.bean.other.StoreData;
import com.lanrivex.qingyi.listener.LinkTouchListener;
import com.lanrivex.qingyi.utils.date.FeedDataUtils;
import com.lanrivex.qingyi.utils.date.TimeFormatter;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.other.LinkCheckUtil;
import com.lanrivex.qingyi.utils.other.StringUtils;
import com.lanrivex.qingyi.utils.view.UserNameUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class StoreAdapter extends BaseListAdapter<StoreData.DataEntity> {

    /**
     * Called after a saved item has been removed on the server and from the list, before the list
     * is redrawn.
     */
    public interface OnDeletedListener {
        void onDeleted();
    }

    /**
     * Holds the main row views plus the nested views that show a quoted post inside a post row.
     */
    private class StoreViewHolder {
        private CircleImageView avatar;
        private TextView userName, tips, time, title, content;
        private ImageView cover, deleteButton;
        private RelativeLayout refLayout;
        private TextView refName, refTitle, refContent, refTime;
        private ImageView refCover;

        private StoreViewHolder(View view) {
            avatar = (CircleImageView) view.findViewById(R.id.item_store_userImg);
            userName = (TextView) view.findViewById(R.id.item_store_userName);
            tips = (TextView) view.findViewById(R.id.item_store_tips);
            time = (TextView) view.findViewById(R.id.item_store_time);
            title = (TextView) view.findViewById(R.id.item_store_title);
            content = (TextView) view.findViewById(R.id.item_store_content);
            cover = (ImageView) view.findViewById(R.id.item_store_cover);
            deleteButton = (ImageView) view.findViewById(R.id.item_store_delete);

            refLayout = (RelativeLayout) view.findViewById(R.id.item_store_ref_layout);
            refName = (TextView) view.findViewById(R.id.item_store_ref_name);
            refTitle = (TextView) view.findViewById(R.id.item_store_ref_title);
            refContent = (TextView) view.findViewById(R.id.item_store_ref_content);
            refTime = (TextView) view.findViewById(R.id.item_store_ref_time);
            refCover = (ImageView) view.findViewById(R.id.item_store_ref_cover);
        }
    }

    private OnDeletedListener listener;

    public void setListener(OnDeletedListener listener) {
        this.listener = listener;
    }

    public StoreAdapter(List<StoreData.DataEntity> list, Context context) {
        super(list, context);
    }

    @Override
    public View getItemView(final int position, View view, ViewGroup parent) {
        StoreViewHolder holder;
        // A recycled row is reused only if it already carries a holder as its tag.
        if (view != null && view.getTag() != null) {
            holder = (StoreViewHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.item_store, parent, false);
            holder = new StoreViewHolder(view);
            view.setTag(holder);
        }

        // Set on every bind so recycled rows always keep link-aware touch handling on the content
        // text.
        holder.content.setOnTouchListener(new LinkTouchListener());

        // An empty or null type leaves the row's views as the recycled row had them. Only the
        // delete button is re-bound.
        if (!TextUtils.isEmpty(list.get(position).getType())) {
            switch (list.get(position).getType()) {
                // Saved post. Title, content and cover depend on the post's status, where "0" is
                // live.
                case "0":
                    if (list.get(position).getPostStore() != null) {
                        ImageLoader.getInstance().displayImage(list.get(position).getPostStore().getUsercover(),
                                holder.avatar, BaseApp.mUserHeadOptions);
                        UserNameUtil.setUserName(holder.userName, list.get(position).getPostStore().getUser_name(),
                                list.get(position).getPostStore().getIs_kol(),
                                list.get(position).getPostStore().getIs_cert());
                        holder.time.setText(TimeFormatter.formatRelativeShort(list.get(position).getPostStore().getTime()));
                        holder.tips.setText("");

                        // The typeface is set on each bind because type "1" and "2" rows switch it
                        // to normal and the view may be recycled.
                        holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        // A null, empty or whitespace-only title hides the title view; otherwise
                        // the title is rendered from HTML.
                        if (TextUtils.isEmpty(list.get(position).getPostStore().getTitle())
                                || TextUtils.isEmpty(list.get(position).getPostStore().getTitle().trim())) {
                            holder.title.setVisibility(View.GONE);
                        } else {
                            holder.title.setVisibility(View.VISIBLE);
                            holder.title.setTextColor(context.getResources().getColor(R.color.contentColor));
                            holder.title.setText(Html.fromHtml(list.get(position).getPostStore().getTitle()));
                        }

                        if (TextUtils.equals(list.get(position).getPostStore().getStatus(), String.valueOf(0))) {
                            // Emptiness is tested on the summary with HTML stripped, but the raw
                            // summary is what is linkified. A summary made only of markup
                            // therefore hides the content view.
                            if (TextUtils.isEmpty(AppUtil.stripHtml(list.get(position).getPostStore().getSummary()))) {
                                holder.content.setVisibility(View.GONE);
                            } else {
                                holder.content.setVisibility(View.VISIBLE);
                                LinkCheckUtil.setLinkText(list.get(position).getPostStore().getSummary(),
                                        holder.content);
                            }
                        } else {
                            holder.content.setVisibility(View.VISIBLE);
                            holder.content.setText(R.string.post_have_delete);
                        }

                        // The cover shows only for a live post with a cover URL, so a deleted post
                        // never shows its image.
                        if (!TextUtils.isEmpty(list.get(position).getPostStore().getPostcover())
                                && TextUtils.equals(list.get(position).getPostStore().getStatus(), String.valueOf(0))) {
                            holder.cover.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(list.get(position).getPostStore().getPostcover(),
                                    holder.cover, options);
                        } else {
                            holder.cover.setVisibility(View.GONE);
                        }

                        // The quoted block needs a live post, a valid ref_pid and a loaded quoted
                        // entity. The break leaves the switch, not the method, so the delete
                        // button below is still bound.
                        if (!TextUtils.equals(list.get(position).getPostStore().getStatus(), String.valueOf(0))
                                || FeedDataUtils.isInvalid(list.get(position).getPostStore().getRef_pid())
                                || list.get(position).getPostStore().getRefPostEntity() == null) {
                            holder.refLayout.setVisibility(View.GONE);
                            break;
                        }

                        holder.refLayout.setVisibility(View.VISIBLE);
                        // The click reads the list again when tapped, using the position captured
                        // at bind time.
                        holder.refLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, PostDetailActivity.class);
                                intent.putExtra("post_id", list.get(position).getPostStore().getRefPostEntity().getPid());
                                context.startActivity(intent);
                            }
                        });

                        holder.refName.setText(list.get(position).getPostStore().getRefPostEntity().getUser_name());
                        holder.refTime.setText(TimeFormatter.formatRelativeShort(
                                list.get(position).getPostStore().getRefPostEntity().getTime()));
                        if (TextUtils.isEmpty(list.get(position).getPostStore().getRefPostEntity().getTitle())
                                || TextUtils.isEmpty(list.get(position).getPostStore().getRefPostEntity().getTitle().trim())) {
                            holder.refTitle.setVisibility(View.GONE);
                        } else {
                            holder.refTitle.setVisibility(View.VISIBLE);
                            holder.refTitle.setText(Html.fromHtml(list.get(position).getPostStore().getRefPostEntity().getTitle()));
                        }

                        // A quoted post that isn't live shows the deleted text, and its cover is
                        // hidden here before breaking out. The cover step below is skipped in that
                        // case.
                        if (TextUtils.equals(list.get(position).getPostStore().getRefPostEntity().getStatus(), String.valueOf(0))) {
                            if (TextUtils.isEmpty(list.get(position).getPostStore().getRefPostEntity().getSummary())
                                    || TextUtils.isEmpty(list.get(position).getPostStore().getRefPostEntity().getSummary().trim())) {
                                holder.refContent.setVisibility(View.GONE);
                            } else {
                                holder.refContent.setVisibility(View.VISIBLE);
                                LinkCheckUtil.setLinkText(list.get(position).getPostStore().getRefPostEntity().getSummary(),
                                        holder.refContent);
                                // The quoted summary gets its own touch listener only when it is
                                // shown as linked text.
                                holder.refContent.setOnTouchListener(new LinkTouchListener());
                            }
                        } else {
                            holder.refContent.setVisibility(View.VISIBLE);
                            holder.refContent.setText(R.string.post_have_delete);
                            holder.refCover.setVisibility(View.GONE);
                            break;
                        }

                        if (!TextUtils.isEmpty(list.get(position).getPostStore().getRefPostEntity().getPostcover())) {
                            holder.refCover.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(list.get(position).getPostStore().getRefPostEntity()
                                    .getPostcover(), holder.refCover, options);
                        } else {
                            holder.refCover.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Saved companion trip. The quote block is hidden, and the content line is built
                // from the trip's details by buildCompanyInfo.
                case "1":
                    if (list.get(position).getCompanyStore() != null) {
                        holder.refLayout.setVisibility(View.GONE);
                        // The avatar and name are set only when a user object is present.
                        if (list.get(position).getCompanyStore().getUser() != null) {
                            ImageLoader.getInstance().displayImage(list.get(position).getCompanyStore().getUser().getUsercover(),
                                    holder.avatar, BaseApp.mUserHeadOptions);
                            UserNameUtil.setUserName(holder.userName, list.get(position).getCompanyStore().getUser().getName(),
                                    list.get(position).getCompanyStore().getUser().getIs_kol(),
                                    list.get(position).getCompanyStore().getUser().getIs_cert());
                        }

                        holder.time.setText(TimeFormatter.formatRelativeShort(list.get(position).getCompanyStore().getTime()));
                        holder.tips.setText("");

                        holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        holder.title.setVisibility(View.VISIBLE);
                        holder.title.setTextColor(context.getResources().getColor(R.color.contentColor));
                        holder.title.setText(AppUtil.stripHtml(list.get(position).getCompanyStore().getTitle()));

                        holder.content.setVisibility(View.VISIBLE);
                        holder.content.setText(buildCompanyInfo(list.get(position).getCompanyStore()));

                        if (TextUtils.isEmpty(list.get(position).getCompanyStore().getPostcover())) {
                            holder.cover.setVisibility(View.GONE);
                        } else {
                            holder.cover.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(list.get(position).getCompanyStore().getPostcover(),
                                    holder.cover, options);
                        }
                    }
                    break;
                // Saved question or answer. The title is drawn in the link colour and the tips
                // line shows the item's own tip message.
                case "2":
                    if (list.get(position).getQaStore() != null) {
                        holder.refLayout.setVisibility(View.GONE);
                        if (list.get(position).getQaStore().getUser() != null) {
                            ImageLoader.getInstance().displayImage(list.get(position).getQaStore().getUser().getUsercover(),
                                    holder.avatar, BaseApp.mUserHeadOptions);
                            UserNameUtil.setUserName(holder.userName, list.get(position).getQaStore().getUser().getName(),
                                    list.get(position).getQaStore().getUser().getIs_kol(),
                                    list.get(position).getQaStore().getUser().getIs_cert());
                        }

                        holder.time.setText(TimeFormatter.formatRelativeShort(list.get(position).getQaStore().getTime()));
                        holder.tips.setText(list.get(position).getQaStore().getTip_msg());

                        holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        holder.title.setVisibility(View.VISIBLE);
                        holder.title.setTextColor(context.getResources().getColor(R.color.linkBlue));

                        holder.content.setVisibility(View.VISIBLE);
                        // Qa type "0" is a question: its HTML content has both br spellings turned
                        // into newlines before conversion to plain text, so line breaks survive.
                        // Type "1" is an answer and shows its summary. Each kind has its own
                        // deleted message when status isn't "0".
                        if (TextUtils.equals(list.get(position).getQaStore().getType(), String.valueOf(0))) {
                            holder.title.setText(AppUtil.stripHtml(list.get(position).getQaStore().getTitle()));
                            if (TextUtils.equals(list.get(position).getQaStore().getStatus(), String.valueOf(0))) {
                                LinkCheckUtil.setLinkText(StringUtils.htmlToPlainText(list.get(position).getQaStore()
                                        .getContent().replace("<br />", "\n")
                                        .replace("<br/>", "\n")), holder.content);
                            } else {
                                holder.content.setText(R.string.question_deleted);
                            }
                        } else if (TextUtils.equals(list.get(position).getQaStore().getType(), String.valueOf(1))) {
                            holder.title.setText(AppUtil.stripHtml(list.get(position).getQaStore().getTitle()));
                            if (TextUtils.equals(list.get(position).getQaStore().getStatus(), String.valueOf(0))) {
                                LinkCheckUtil.setLinkText(list.get(position).getQaStore().getSummary(),
                                        holder.content);
                            } else {
                                holder.content.setText(R.string.answer_deleted);
                            }
                        }

                        // The cover shows only for a live item with an image URL.
                        if (!TextUtils.isEmpty(list.get(position).getQaStore().getImagecover())
                                && TextUtils.equals(list.get(position).getQaStore().getStatus(), String.valueOf(0))) {
                            holder.cover.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(list.get(position).getQaStore().getImagecover(),
                                    holder.cover, options);
                        } else {
                            holder.cover.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Saved route. Its status is an int, and 2 marks it deleted. The tips line is a
                // fixed label and the summary is set as plain text without link handling.
                case "3":
                    if (list.get(position).getRouteStore() != null) {
                        holder.refLayout.setVisibility(View.GONE);
                        if (list.get(position).getRouteStore().getUserinfo() != null) {
                            ImageLoader.getInstance().displayImage(list.get(position).getRouteStore().getUserinfo().getUsercover(),
                                    holder.avatar, BaseApp.mUserHeadOptions);
                            UserNameUtil.setUserName(holder.userName, list.get(position).getRouteStore().getUserinfo().getName(),
                                    list.get(position).getRouteStore().getUserinfo().getIs_kol(),
                                    list.get(position).getRouteStore().getUserinfo().getIs_cert());
                        }

                        holder.time.setText(TimeFormatter.formatRelativeShort(list.get(position).getRouteStore().getTime()));
                        holder.tips.setText("发布的行程");

                        holder.title.setVisibility(View.VISIBLE);
                        holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        holder.title.setTextColor(context.getResources().getColor(R.color.contentColor));
                        holder.title.setText(AppUtil.stripHtml(list.get(position).getRouteStore().getTitle()));

                        if (list.get(position).getRouteStore().getStatus() == 2) {
                            holder.content.setVisibility(View.VISIBLE);
                            holder.content.setText("该内容已经被删除");
                        } else {
                            if (TextUtils.isEmpty(list.get(position).getRouteStore().getSummary())) {
                                holder.content.setVisibility(View.GONE);
                            } else {
                                holder.content.setVisibility(View.VISIBLE);
                                holder.content.setText(list.get(position).getRouteStore().getSummary());
                            }
                        }

                        // A deleted route hides its cover even if an image URL is present.
                        if (list.get(position).getRouteStore().getStatus() != 2
                                && !TextUtils.isEmpty(list.get(position).getRouteStore().getImage_cover())) {
                            holder.cover.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(list.get(position).getRouteStore().getImage_cover(),
                                    holder.cover, options);
                        } else {
                            holder.cover.setVisibility(View.GONE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // Re-bound on every row so the handler always targets the current position.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItem(position);
            }
        });

        return view;
    }

    /**
     * 取消收藏
     *
     * @param position
     */
    private void deleteItem(final int position) {
        // Stays empty when the type is unknown or its nested object is null, and then no request
        // is sent.
        String target_id = "";
        if (TextUtils.isEmpty(list.get(position).getType())) {
            return;
        }
        // The entry object is captured now so the async callback removes that exact entry by
        // reference. Removing by index could take a different row if the list shifts first.
        final StoreData.DataEntity item = list.get(position);
        switch (list.get(position).getType()) {
            case "0":
                if (list.get(position).getPostStore() != null) {
                    target_id = list.get(position).getPostStore().getPid();
                }
                break;
            case "1":
                if (list.get(position).getCompanyStore() != null) {
                    target_id = list.get(position).getCompanyStore().getCompany_id();
                }
                break;
            case "2":
                if (list.get(position).getQaStore() != null) {
                    target_id = list.get(position).getQaStore().getQa_id();
                }
                break;
            case "3":
                if (list.get(position).getRouteStore() != null) {
                    target_id = list.get(position).getRouteStore().getRoute_id();
                }
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(target_id)) {
            // The row's type string is sent with the id so the server knows which kind of save to
            // remove. Nothing changes locally unless the callback reports success.
            UserActions.toggleStoreWithPrompt(true, target_id, list.get(position).getType(), new UserActions.ResultCallback() {
                @Override
                public void onRequest(boolean result) {
                    if (result) {
                        list.remove(item);

                        // The listener is told before notifyDataSetChanged, and only after the
                        // entry has left the list.
                        if (listener != null) {
                            listener.onDeleted();
                        }

                        notifyDataSetChanged();
                    }
                }
            }, context);
        }
    }

    /**
     * Builds the content line for a saved trip from four parts: places, dates, starting point and
     * contact. Place names are joined with "、" and no trailing separator, so A, B, C becomes
     * "A、B、C". An empty place list gives the label followed directly by "。".
     */
    private String buildCompanyInfo(CompanyDetailData.DataEntity entity) {
        StringBuffer buffer = new StringBuffer();
        // Any exception, such as a null place list, a date shorter than ten characters or a null
        // starting point, is printed and swallowed. The text built up to that point is still
        // returned.
        try {
            // 添加第一行信息：旅行地，约伴日期
            buffer.append("旅行地：");
            // 添加行程包含的景点名称
            for (int i = 0; i < entity.getScenics().size(); i++) {
                buffer.append(entity.getScenics().get(i).getName());
                if (i != entity.getScenics().size() - 1) {
                    buffer.append("、");
                }
            }
            buffer.append("。");
            // 添加时间
            buffer.append("日期：");
            // Only the first ten characters of each date are kept, dropping anything after them.
            buffer.append(entity.getStart_date().substring(0, 10));
            buffer.append(" 到 ");
            buffer.append(entity.getEnd_date().substring(0, 10));
            buffer.append("。");
            // 添加出发点
            buffer.append("出发地：");
            buffer.append(entity.getOnboard().getName());
            buffer.append("。");
            // 添加联系方式
            buffer.append("联系方式：");
            // A null contact is appended as the literal text "null".
            buffer.append(entity.getContact());
            buffer.append("。");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return buffer.toString();
    }
}
