/*
 * Renders route rows whose extras depend on the list type passed to the constructor. Type 2
 * inserts shared group-header views above the first row and above the row at firstGroupType. Types
 * 3 and 4 add a relate button that reports the route id to a RelateListener. Type 5 adds an
 * add/remove toggle backed by POST requests, whose confirmed results are kept in addedRoutes.
 * Every row shows the cover, days, praise count, title and a summary line of start date,
 * per-person cost and headcount. When a measure listener is set, each position's height is added
 * once per pass and the running total is reported.
 */
package com.lanrivex.qingyi.adapter.route;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.adapter.base.BaseListAdapter;
import com.lanrivex.qingyi.adapter.listener.OnMeasuredListener;
import com.lanrivex.qingyi.bean.route.RouteDetailModel;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.app.LoginExpiredChecker;
import com.lanrivex.qingyi.utils.other.AppUtil;
import com.lanrivex.qingyi.utils.view.DensityUtils;
import com.lanrivex.qingyi.utils.view.ToastUtil;
import com.lanrivex.qingyi.utils.view.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONObject;

public class RouteListAdapter extends BaseListAdapter<RouteDetailModel.DataBean> implements View.OnClickListener {

    public interface RelateListener {
        void relate(String routeId);
    }

    /**
     * Index of the row that gets the second header. At 0 only a top header is shown; a positive
     * value shows the alternate title on top and the first title again at that index.
     */
    private int firstGroupType = 0;
    private int listType;
    private int measuredHeight = 0;
    /**
     * Header views keyed "1" for the top header and "2" for the later one. They are inflated
     * lazily and reused across binds, so each header exists at most once.
     */
    private Map<String, View> gapViews;
    private LinearLayout.LayoutParams gapLayoutParams;
    private int gapPx;
    private RelateListener relateListener;

    /**
     * Route ids confirmed as added, with each id used as both key and value. The map is only
     * created for type 5, the only type that reads it.
     */
    private Map<String, String> addedRoutes;
    private String ownerId;

    private OnMeasuredListener measureListener;
    /**
     * Positions already counted in the current measuring pass.
     */
    private Stack<Integer> measuredPositions;

    public RouteListAdapter(List<RouteDetailModel.DataBean> list, Context context, int type) {
        super(list, context);
        this.listType = type;

        // Only type 2 allocates the header map and layout params; the other types never reach the
        // header code.
        if (2 == listType) {
            gapViews = new HashMap<>();
            // Headers are full-width and 50dp tall, and gapPx is 1dp in pixels, used to scale the
            // header margins.
            gapLayoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 50.0F));
            gapPx = DensityUtils.dp2px(context, 1.0F);
        }

        if (listType == 5) {
            addedRoutes = new HashMap<>();
        }
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        // A recycled view whose tag is null is not reused, and a fresh row is inflated instead.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_route_list, parent, false);
        }

        // group headers are inserted above the first item and above the item at firstGroupType
        if (2 == listType) {
            LinearLayout rootView = (LinearLayout) ViewFinder.find(convertView, R.id.item_route_list_rootView);
            // Headers are always inserted at index 0, so a second child means this recycled root
            // still holds a header from an earlier position; it is removed before a header is
            // decided for this one.
            if (rootView.getChildCount() == 2) {
                rootView.removeViewAt(0);
            }
            if (position == 0) {
                View gapView;
                if (gapViews.get("1") != null) {
                    gapView = gapViews.get("1");
                } else {
                    gapView = inflater.inflate(R.layout.route_list_gap_layout, null);
                    gapViews.put("1", gapView);
                }
                // With firstGroupType 0 the top header gets the first title; otherwise it gets the
                // alternate title, and the first title appears again at firstGroupType.
                if (firstGroupType == 0) {
                    ((TextView) gapView.findViewById(R.id.route_list_gap_title)).setText("驿友行程");
                } else {
                    ((TextView) gapView.findViewById(R.id.route_list_gap_title)).setText("推荐行程");
                }

                gapView.setOnClickListener(this);
                // Top and bottom margins become 2dp, using 2 * gapPx. The same params object is
                // also passed for the second header with a 5dp top margin.
                gapLayoutParams.setMargins(0, gapPx * 2, 0, gapPx * 2);
                // addView throws if the view already has a parent, so a header still attached to
                // another row is left where it is.
                if (gapView.getParent() == null) {
                    rootView.addView(gapView, 0, gapLayoutParams);
                }
            } else if (position == firstGroupType) {
                View gapView;
                if (gapViews.get("2") != null) {
                    gapView = gapViews.get("2");
                } else {
                    gapView = inflater.inflate(R.layout.route_list_gap_layout, null);
                    gapViews.put("2", gapView);
                }
                ((TextView) gapView.findViewById(R.id.route_list_gap_title)).setText("驿友行程");
                gapView.setOnClickListener(this);
                gapLayoutParams.setMargins(0, gapPx * 5, 0, gapPx * 2);
                if (gapView.getParent() == null) {
                    rootView.addView(gapView, 0, gapLayoutParams);
                }
            }
        }

        // A praise count of zero or less, including an unparsable one if parseInt yields 0, hides
        // both the label and the number.
        int temp = AppUtil.parseInt(list.get(position).getPraise_cnt());
        if (temp <= 0) {
            ViewFinder.find(convertView, R.id.item_route_list_thank_label).setVisibility(View.GONE);
            ViewFinder.find(convertView, R.id.item_route_list_thank_num).setVisibility(View.GONE);
        } else {
            ViewFinder.find(convertView, R.id.item_route_list_thank_label).setVisibility(View.VISIBLE);
            ViewFinder.find(convertView, R.id.item_route_list_thank_num).setVisibility(View.VISIBLE);
            AppUtil.setCountText(((TextView) ViewFinder.find(convertView, R.id.item_route_list_thank_num)), temp);
        }
        ImageLoader.getInstance().displayImage(list.get(position).getImage_std(), (ImageView) ViewFinder.find(convertView, R.id.item_route_list_cover), options);
        ((TextView) ViewFinder.find(convertView, R.id.item_route_list_days)).setText(list.get(position).getDays());

        StringBuilder sb = new StringBuilder();
        sb.append(list.get(position).getStart_date()).append(" 出发，");

        // Clamps the currency index into the bounds of BaseApp.mCurrencyType: -1 becomes 0, and
        // any value past the end becomes the last index.
        int type = list.get(position).getCurrency();
        if (type < 0) type = 0;
        if (type > BaseApp.mCurrencyType.length - 1) {
            type = BaseApp.mCurrencyType.length - 1;
        }

        // A cost of exactly "-1" leaves the per-person cost, with its currency and trailing
        // separator, out of the summary.
        if (!TextUtils.equals(list.get(position).getCost(), "-1")) {
            //  cost有可能是 "-1", 则路线信息中 人均为空,不显示人均
            sb.append("人均");
            // Cost is stored in hundredths. "12500" gives 125.0, which is whole and prints "125";
            // "12550" prints "125.5".
            double money = AppUtil.parseDouble(list.get(position).getCost()) / 100.0;
            if (money % 1 == 0) {
                sb.append(String.valueOf(((int) money)));
            } else {
                sb.append(String.valueOf(money));
            }
            sb.append(BaseApp.mCurrencyType[type]).append("，");
        }
        // The headcount is always appended, whether or not the cost part was written.
        sb.append(list.get(position).getPeople()).append("人");
        ((TextView) ViewFinder.find(convertView, R.id.item_route_list_desc)).setText(sb.toString());
        ((TextView) ViewFinder.find(convertView, R.id.item_route_list_title)).setText(AppUtil.stripHtml(list.get(position).getTitle()));

        // The relate button reports this row's route id, and a click does nothing while no
        // RelateListener is set.
        if (3 == listType || 4 == listType) {
            ((TextView) ViewFinder.find(convertView, R.id.item_route_list_correlation)).setVisibility(View.VISIBLE);
            ((TextView) ViewFinder.find(convertView, R.id.item_route_list_correlation)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (relateListener != null) {
                        relateListener.relate(list.get(position).getRoute_id());
                    }
                }
            });
        } else {
            ((TextView) ViewFinder.find(convertView, R.id.item_route_list_correlation)).setVisibility(View.GONE);
        }

        if (5 == listType) {
            ((TextView) ViewFinder.find(convertView, R.id.item_route_list_add)).setVisibility(View.VISIBLE);
            ((TextView) ViewFinder.find(convertView, R.id.item_route_list_add)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles by membership: an id not yet in addedRoutes triggers addRoute,
                    // otherwise removeRoute. The map only changes after the server confirms.
                    if (addedRoutes.get(list.get(position).getRoute_id()) == null) {
                        addRoute(list.get(position).getRoute_id());
                    } else {
                        removeRoute(list.get(position).getRoute_id());
                    }
                }
            });
            // The active "add" style applies only when the route is not yet added and has fewer
            // than three related posts (or none). Every other case gets the grey style.
            if (addedRoutes.get(list.get(position).getRoute_id()) == null && (list.get(position).getRelated_posts() == null || list.get(position).getRelated_posts().size() < 3)) {
                ((TextView) ViewFinder.find(convertView, R.id.item_route_list_add)).setTextColor(context.getResources().getColor(R.color.white));
                ((TextView) ViewFinder.find(convertView, R.id.item_route_list_add)).setBackgroundResource(R.drawable.bg_send_letter);
                ((TextView) ViewFinder.find(convertView, R.id.item_route_list_add)).setText("添加");
            } else {
                ((TextView) ViewFinder.find(convertView, R.id.item_route_list_add)).setTextColor(context.getResources().getColor(R.color.timeColor));
                ((TextView) ViewFinder.find(convertView, R.id.item_route_list_add)).setBackgroundResource(R.drawable.bg_have_attention);
                // With three or more related posts the button shows the full label and is made
                // unclickable. This must come after setOnClickListener, which makes a view
                // clickable again. setClickable(true) in the other branch restores recycled views.
                if (list.get(position).getRelated_posts() != null && list.get(position).getRelated_posts().size() >= 3) {
                    ((TextView) ViewFinder.find(convertView, R.id.item_route_list_add)).setText("已满3篇");
                    ((TextView) ViewFinder.find(convertView, R.id.item_route_list_add)).setClickable(false);
                } else {
                    ((TextView) ViewFinder.find(convertView, R.id.item_route_list_add)).setText("已添加");
                    ((TextView) ViewFinder.find(convertView, R.id.item_route_list_add)).setClickable(true);
                }
            }

        } else {
            ((TextView) ViewFinder.find(convertView, R.id.item_route_list_add)).setVisibility(View.GONE);
        }

        // accumulate the height of each item once and report the running total
        if (measureListener != null) {
            // Created lazily on the first bind after a listener is set.
            if (measuredPositions == null) {
                measuredPositions = new Stack<>();
            }
            // Binding position 0 starts a new pass, so the set of counted positions and the total
            // are reset.
            if (position == 0) {
                measuredPositions.clear();
                measuredHeight = 0;
            }
            // Stack.search returns -1 when the position is absent, so each position adds its
            // height only once per pass even if it is bound again.
            if (measuredPositions.search(position) == -1) {
                measuredPositions.push(position);
                // measure(0, 0) passes UNSPECIFIED for both dimensions. Each row adds its natural
                // height plus 4dp of spacing; if 4dp is 8px, rows of 100px and 120px report 108
                // and then 236.
                convertView.measure(0, 0);
                measuredHeight += convertView.getMeasuredHeight() + DensityUtils.dp2px(context, 4.0F);
                measureListener.onMeasured(measuredHeight);
            }
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Posts the route id with ownerId. A login-expired reply is handled by LoginExpiredChecker and
     * stops here. Status 1 records the id so the next bind shows the added state.
     */
    private void addRoute(final String routeId) {
        RequestHelper.postWithParams("http://www.tripapp.example/route/add_post", HttpParams.buildRoutePostParams(routeId, ownerId), new ResponseCallback() {
            @Override
            public void onSuccess(String responseInfo) {
                if (LoginExpiredChecker.handleLoginExpired(responseInfo)) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(responseInfo);
                    if (object.getInt("status") == 1) {
                        ToastUtil.getInstance().showToast("成功添加到行程");
                        addedRoutes.put(routeId, routeId);
                        notifyDataSetChanged();
                    } else {
                        ToastUtil.getInstance().showErrorMessage(object);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showNetworkError(context);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showNetworkError(context);
            }
        });
    }

    /**
     * Mirrors addRoute against the removal endpoint. Status 1 drops the id from addedRoutes, so
     * the button returns to its add style on refresh.
     */
    private void removeRoute(final String routeId) {
        RequestHelper.postWithParams("http://www.tripapp.example/route/del_post", HttpParams.buildRoutePostParams(routeId, ownerId), new ResponseCallback() {
            @Override
            public void onSuccess(String responseInfo) {
                if (LoginExpiredChecker.handleLoginExpired(responseInfo)) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(responseInfo);
                    if (object.getInt("status") == 1) {
                        ToastUtil.getInstance().showToast("已从行程中移出");
                        addedRoutes.remove(routeId);
                        notifyDataSetChanged();
                    } else {
                        ToastUtil.getInstance().showErrorMessage(object);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showNetworkError(context);
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.getInstance().showNetworkError(context);
            }
        });
    }

    /**
     * Read during binding, so a new value only shows on the next redraw of the rows.
     */
    public void setFirstGroupType(int firstGroupType) {
        this.firstGroupType = firstGroupType;
    }

    /**
     * Setting a listener enables the height accumulation in getItemView.
     */
    public void setMeasureListener(OnMeasuredListener measureListener) {
        this.measureListener = measureListener;
    }

    public void setRelateListener(RelateListener l) {
        this.relateListener = l;
    }

    /**
     * ownerId is sent with every add and remove request and stays null until set.
     */
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }
}
