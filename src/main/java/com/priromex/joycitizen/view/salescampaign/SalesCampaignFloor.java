/*
 * Shows promotional goods grouped by floor in a paged list, with a top bar, a list area and a
 * bottom bar that switches to the other campaign screens. onShow starts a background task whose
 * CommandProcessor sends a GetFloorInfo SOAP request, parses the goods and fetches their images
 * off the UI thread, then hands them to setLoadedView on completion. setLoadedView rebuilds the
 * whole ListView, with a refresh row first, floor headers and goods rows, then a more row. All
 * click handlers share one TaskManager and cancel any unfinished task before they navigate or
 * start new work.
 */
package com.priromex.joycitizen.view.salescampaign;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priromex.joycitizen.activity.FrameContainer;
import com.priromex.joycitizen.activity.R;
import com.priromex.joycitizen.common.GlobalData;
import com.priromex.joycitizen.common.Util;
import com.priromex.joycitizen.common.arch.AsyncLoadView;
import com.priromex.joycitizen.common.arch.ListViewItemClickListener;
import com.priromex.joycitizen.common.arch.ManagedTask;
import com.priromex.joycitizen.common.arch.OnBottomBarItemClickListener;
import com.priromex.joycitizen.common.arch.Returnable;
import com.priromex.joycitizen.common.arch.TaskListener;
import com.priromex.joycitizen.common.arch.TaskManager;
import com.priromex.joycitizen.common.arch.XYLayout;
import com.priromex.joycitizen.common.drawable.FourColorRectDrawable;
import com.priromex.joycitizen.common.joycitizenapi.Command;
import com.priromex.joycitizen.common.joycitizenapi.DomHelper;
import com.priromex.joycitizen.common.joycitizenapi.Response;
import com.priromex.joycitizen.common.joycitizenapi.SoapRequest;
import com.priromex.joycitizen.common.widget.BottomBar;
import com.priromex.joycitizen.common.widget.ListItemAdapter;
import com.priromex.joycitizen.common.widget.PropertyImageButton;
import com.priromex.joycitizen.data.SalesGoodsInfo;

/**
 * Screen view hosted inside the activity's main frame; navigation goes through
 * FrameContainer.getMainFrame().showViewFromUI, so the activity must be a FrameContainer whenever
 * previousView or a click handler is used.
 */
public class SalesCampaignFloor extends LinearLayout implements Returnable,AsyncLoadView
{   
    /**
     * View shown again on return; when null, returning finishes the activity instead.
     */
    private View previousView;
    private Activity activity;
    private XYLayout pgcontainer;
    
    private ListView mList;
    /**
     * True once a list has been added to pgcontainer; onShow loads only while this is false, so
     * showing the screen again keeps the existing list.
     */
    private boolean isLoaded;
    
    private int clientWidth;
    private int clientHeight;
    private TextView title;
    
    /**
     * Both values go into every GetFloorInfo request. onShow resets PageCurrent to 1, MoreClick
     * requests the next page and PageCurrent advances once that page loads, and RefreshClick
     * re-requests whatever page is current.
     */
    private int PageSize=10;
    private int PageCurrent=1;
    
    /**
     * Shared by every click handler and CommandProcessor; tasks are stored under the keys "login",
     * "refresh" and "more".
     */
    private TaskManager taskManager = new TaskManager();
    
    /**
     * The build order sets the vertical stacking: top bar, then the weighted list container, then
     * the bottom bar.
     */
    public SalesCampaignFloor(Activity activity)
    {
        super(activity);
        this.activity = activity;
        this.setOrientation(LinearLayout.VERTICAL);
        
        this.clientWidth = GlobalData.getClientWidth();
        this.clientHeight = GlobalData.getClientHeight();
        
        this.setBackgroundColor(Color.argb(255, 235, 245, 255));
        
        buildTopView();
        buildlistdownView();
        buildBottomBar();
    }   
    
    
    private void buildTopView()
    {
        LinearLayout topview = new LinearLayout(activity);
        // Fixed 50-pixel-high header row across the full width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 50);
        this.addView(topview, layoutParams);
        topview.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.top_back));
        topview.setGravity(Gravity.CENTER_VERTICAL);
        topview.setPadding(10, 0, 20, 0);
        
        PropertyImageButton back   = new PropertyImageButton(activity, R.drawable.btn_return, R.drawable.btn_return);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        back.setOnClickListener(new BackClick());
        topview.addView(back, layoutParams);
        
        title = new TextView(activity);
        // Weight 1.0 lets the title take all width left over after the back button, so its centred
        // text sits in the remaining space.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT,1.0f);
        topview.addView(title, layoutParams);
        title.setText("楼层");
        title.setTextSize(24);
        title.setTextColor(Color.argb(255, 0, 0, 0));
        title.setGravity(Gravity.CENTER);
    }
    
    /**
     * The container takes weight 1.0 so it fills the height between the top and bottom bars; each
     * task also shows its progress inside it.
     */
    private void buildlistdownView()
    {
        pgcontainer = new XYLayout(activity);
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1,
                LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
         this.addView(pgcontainer,params);
    }
    
    
    /**
     * Unlike OnReturnClicked, this cancels pending tasks and navigates in the same click.
     */
    private class BackClick implements OnClickListener
    {
        public void onClick(View v)
        {
            if (taskManager.isAllTasksFinished() == false)
            {
                taskManager.cancelAllTasks();
            }

            if(previousView==null)activity.finish();
            else
            {
                FrameContainer frameContainer=(FrameContainer)activity;
                frameContainer.getMainFrame().showViewFromUI(previousView);
            }
        }
    }
    
    /**
     * Re-requests the current page; CommandProcessor's page defaults to PageCurrent when it is
     * created.
     */
    private class RefreshClick implements OnClickListener
    {
        public void onClick(View v)
        {
            if (taskManager.isAllTasksFinished() == false)
            {
                taskManager.cancelAllTasks();
            }
            
            // A new task starts only when the "refresh" key holds no task, or holds one that is
            // cancelled or finished.
            ManagedTask oldtask = taskManager.getTask("refresh");
            if (oldtask == null||oldtask.isCancelled() || oldtask.isFinished())
            {
                ManagedTask task=new ManagedTask(activity,taskManager);
                task.setProgressContainer(pgcontainer);
                task.setTaskListener(new CommandProcessor());
                taskManager.addOperationTask("refresh",task);        
            }
        }
    }
    
    /**
     * Loads the following page, which replaces the shown list rather than being appended to it.
     */
    private class MoreClick implements OnClickListener
    {
        public void onClick(View v)
        {
            if (taskManager.isAllTasksFinished() == false)
            {
                taskManager.cancelAllTasks();
            }
            
            ManagedTask oldtask = taskManager.getTask("more");
            if (oldtask == null||oldtask.isCancelled() || oldtask.isFinished())
            {
               // The next page is requested by the task itself; PageCurrent advances only
               // when that page has loaded.
               CommandProcessor processor=new CommandProcessor();
               processor.page=PageCurrent+1;
               ManagedTask task=new ManagedTask(activity,taskManager);
               task.setProgressContainer(pgcontainer);
               task.setTaskListener(processor);
               taskManager.addOperationTask("more",task);       
            }
        }
    }
    
    /**
     * Rebuilds the whole list from one page of goods; the adapter rows run refresh row, then
     * per-floor header and goods rows, then the more row.
     */
    private void setLoadedView(SalesGoodsInfo []sdata)
    {
        // A null or empty page returns before touching the view, so the previously shown list
        // stays in place.
        if(sdata==null||sdata.length<=0) return;
        // The old ListView is detached before a new one is built, so only one list is ever inside
        // pgcontainer.
        if(mList!=null&&isLoaded)
        {
            pgcontainer.removeView(mList);
            isLoaded=false;
        }
         mList = new ListView(activity);
         mList.setBackgroundColor(Color.argb(255, 255, 255, 255));
         mList.setCacheColorHint(Color.argb(0, 0, 0, 0));
         mList.setVerticalScrollBarEnabled(false);
         mList.setDividerHeight(10);
         mList.setDivider(this.activity.getResources().getDrawable(R.drawable.line));

        // Each row is registered with its own click listener; ListViewItemClickListener set below
        // routes item clicks to them.
        ListItemAdapter adapter = new ListItemAdapter(activity);
        
        TextView tvRefresh=new TextView(activity);
        tvRefresh.setText("刷新");
        tvRefresh.setTextColor(Color.argb(255, 40, 10, 20));
        tvRefresh.setGravity(Gravity.CENTER);
        tvRefresh.setPadding(0, 5, 0, 5);
        tvRefresh.setClickable(false);
        adapter.addView(tvRefresh,new RefreshClick());
        
            // Goods are grouped by floor; a floor header is inserted whenever the floor changes
            String curFloor=sdata[0].getFloornum()+" "+sdata[0].getFloorName();
            
            // Headers follow changes of the floor key rather than distinct floors: for floors A,
            // A, B, A the rows are header A, goods, goods, header B, goods, header A, goods.
            for(int i=0;i<sdata.length;i++)
            {
                // The first item always gets a header, because there is no previous floor to
                // compare against.
                if(i==0)
                {
                    TextView floor=new TextView(activity);
                     floor.setGravity(Gravity.LEFT );
                     floor.setPadding(10,2,0,2);
                     floor.setTextColor(Color.argb(255, 218, 116, 14));
                     floor.setBackgroundDrawable(new FourColorRectDrawable(
                                                     Color.argb(255, 115, 115, 115),
                                                     Color.argb(255, 64, 64, 64),
                                                     Color.argb(255, 64, 64, 64),
                                                     Color.argb(255, 50, 50, 50),
                            0.5f
                         ));
                     floor.setText(sdata[i].getFloornum()+" "+sdata[i].getFloorName());
                     // Here i is 0, so sdata[0] and sdata[i] refer to the same item.
                     adapter.addView(floor,new FloorClick(sdata[0].getFloorid(),sdata[i].getFloornum()));                 

                      SalesGoodsItem sgi=new SalesGoodsItem(activity);
                      sgi.setData(sdata[0]);
                      adapter.addView(sgi,new ListItemClick(sdata[0]));
                }else
                {
                    // The comparison key joins floor number and floor name with a space, so the
                    // same number with a different name starts a new header.
                    if(Util.isSameString(curFloor, sdata[i].getFloornum()+" "+sdata[i].getFloorName()))
                    {
                        SalesGoodsItem sgi=new SalesGoodsItem(activity);
                        sgi.setData(sdata[i]);
                        adapter.addView(sgi,new ListItemClick(sdata[i]));
                    }else
                    {
                        TextView floor=new TextView(activity);
                         floor.setGravity(Gravity.LEFT );
                         floor.setPadding(10,2,0,2);
                         floor.setTextColor(Color.argb(255, 218, 116, 14));
                         floor.setBackgroundDrawable(new FourColorRectDrawable(
                                                         Color.argb(255, 115, 115, 115),
                                                         Color.argb(255, 64, 64, 64),
                                                         Color.argb(255, 64, 64, 64),
                                                         Color.argb(255, 50, 50, 50),
                                0.5f
                             ));
                         floor.setText(sdata[i].getFloornum()+" "+sdata[i].getFloorName());
                         // Updating curFloor here makes following items of this floor fall into
                         // the same-floor branch.
                         curFloor=sdata[i].getFloornum()+" "+sdata[i].getFloorName();
                         adapter.addView(floor,new FloorClick(sdata[i].getFloorid(),sdata[i].getFloornum()));
                         
                          SalesGoodsItem sgi=new SalesGoodsItem(activity);
                          sgi.setData(sdata[i]);
                          adapter.addView(sgi,new ListItemClick(sdata[i]));
                    }
                }
            }
                   
            
            TextView tvMore=new TextView(activity);
            tvMore.setText("更多");
            tvMore.setTextColor(Color.argb(255, 40, 10, 20));
            tvMore.setGravity(Gravity.CENTER);
            tvMore.setPadding(0, 5, 0, 5);
            tvMore.setClickable(false);
            // The more row is always last, after every goods row.
            adapter.addView(tvMore,new MoreClick());

        mList.setAdapter(adapter);

        mList.setOnItemClickListener(new ListViewItemClickListener());
        
        // The list fills the whole container at offset 0,0.
        XYLayout.LayoutParams params = new XYLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT, 0, 0);
         pgcontainer.addView(mList, params);
         isLoaded=true;
    }
    
    /**
     * Header click opens the goods list for that floor, with this screen as its return target.
     */
    private class FloorClick implements OnClickListener
    {
        private int floorid;
        private String floornum;
        public FloorClick(int floorid,String floornum)
        {
            this.floorid=floorid;
            this.floornum=floornum;
        }
        public void onClick(View v) 
        {
            if (taskManager.isAllTasksFinished() == false)
            {
                taskManager.cancelAllTasks();
            }
            SalesCampaignFloorList sfl=new SalesCampaignFloorList(activity,floorid,floornum);
            sfl.setPreviousView(SalesCampaignFloor.this);
            FrameContainer frameContainer=(FrameContainer)activity;
            frameContainer.getMainFrame().showViewFromUI(sfl);
        }
    }
    
    /**
     * Goods-row click opens the detail view for that one item, returning to this screen.
     */
    private class ListItemClick implements OnClickListener
    {
        private SalesGoodsInfo goods;
        public ListItemClick(SalesGoodsInfo goods)
        {
            this.goods=goods;
        }
        public void onClick(View v) 
        {
            if (taskManager.isAllTasksFinished() == false)
            {
                taskManager.cancelAllTasks();
            }
            SalesGoodsDetailsView sdv=new SalesGoodsDetailsView(activity,goods);
            sdv.setPreviousView(SalesCampaignFloor.this);
            FrameContainer frameContainer=(FrameContainer)activity;
            frameContainer.getMainFrame().showViewFromUI(sdv);
        }
    }
    
    /**
     * The 20 and 35 arguments are passed to BottomBar as given.
     */
    private void buildBottomBar()
    {
        BottomBar bottomBar=new BottomBar(activity,20,35);
        bottomBar.setStatusSwitch(false);
        final int textcolor = Color.argb(255, 200, 200, 200);
        final int htextcolor = Color.argb(255, 20, 20, 20);

        bottomBar.addItem("现场促销",R.drawable.promo_site,R.drawable.promo_site_high,textcolor,htextcolor,false,new BottomItemClick("现场促销"));
        // This is the only item added with true, matching this screen's own entry.
        bottomBar.addItem("楼层",R.drawable.promo_floor,R.drawable.promo_floor_high,textcolor,htextcolor,true,new BottomItemClick("楼层"));
        bottomBar.addItem("品牌",R.drawable.promo_brand,R.drawable.promo_brand_high,textcolor,htextcolor,false,new BottomItemClick("品牌"));
        bottomBar.addItem("收藏",R.drawable.promo_favor,R.drawable.promo_favor_high,textcolor,htextcolor,false,new BottomItemClick("收藏"));
        bottomBar.addItem("搜索",R.drawable.promo_search,R.drawable.promo_search_high,textcolor,htextcolor,false,new BottomItemClick("搜索"));
        
        // The bar is placed 55 pixels high at y = clientHeight − 55; for a client height of 800 it
        // starts at 755.
        int statusBarHeight=55;XYLayout.LayoutParams params = new XYLayout.LayoutParams(-1,statusBarHeight,0,this.clientHeight-statusBarHeight);
        this.addView(bottomBar,params);
    }
    
    /**
     * Dispatches on the label string given at construction, so each label must match one of the
     * equals checks exactly.
     */
    private class BottomItemClick implements OnBottomBarItemClickListener
    {
        private String item="";
        public BottomItemClick(String item)
        {
            this.item=item;
        }
        public void onClick(View v)
        {
            // Sibling screens receive this screen's previousView, not this screen, so returning
            // from them skips the floor screen.
            if(item.equals("现场促销"))
            {
                if (taskManager.isAllTasksFinished() == false)
                {
                    taskManager.cancelAllTasks();
                }
                SalesCampaignSite scp=new SalesCampaignSite(activity);
                scp.setPreviousView(previousView);
                FrameContainer frameContainer=(FrameContainer)activity;
                frameContainer.getMainFrame().showViewFromUI(scp);
            }
             // The floor entry is the current screen, so clicking it does nothing.
             if(item.equals("楼层"))
            {
                 
            }
            if(item.equals("品牌"))
            {
                if (taskManager.isAllTasksFinished() == false)
                {
                    taskManager.cancelAllTasks();
                }
                SalesCampaignBrand scb=new SalesCampaignBrand(activity);
                scb.setPreviousView(previousView);
                FrameContainer frameContainer=(FrameContainer)activity;
                frameContainer.getMainFrame().showViewFromUI(scb);
            }            
            if(item.equals("收藏"))
            {
                if (taskManager.isAllTasksFinished() == false)
                {
                    taskManager.cancelAllTasks();
                }
                SalesCampaignFavorites scf=new SalesCampaignFavorites(activity);
                scf.setPreviousView(previousView);
                FrameContainer frameContainer=(FrameContainer)activity;
                frameContainer.getMainFrame().showViewFromUI(scf);
            }
            if(item.equals("搜索"))
            {
                if (taskManager.isAllTasksFinished() == false)
                {
                    taskManager.cancelAllTasks();
                }
                SalesCampaignSearch scs=new SalesCampaignSearch(activity);
                scs.setPreviousView(previousView);
                FrameContainer frameContainer=(FrameContainer)activity;
                frameContainer.getMainFrame().showViewFromUI(scs);
            }
        }
    }
        
    /**
     * While any task is unfinished, a return press only cancels the tasks; a second press is
     * needed to leave the screen.
     */
    public void OnReturnClicked()
    {
        if (taskManager.isAllTasksFinished() == false)
        {
            taskManager.cancelAllTasks();
        } else if(previousView==null)activity.finish();
        else
        {
            FrameContainer frameContainer = (FrameContainer) activity;
            frameContainer.getMainFrame().showViewFromUI(previousView);
        }
    }
    
    /**
     * Must be set before the user can go back, otherwise returning finishes the activity.
     */
    public void setPreviousView(View previous)
    { 
        this.previousView=previous;
    }
    
    /**
     * Called when the screen is displayed; it starts the first load only if no list has been shown
     * yet.
     */
    public void onShow()
    {
        if(!this.isLoaded)
        {
             // The initial load is tracked under the key "login"; a second onShow while it is
             // still running starts nothing.
             ManagedTask oldtask = taskManager.getTask("login");
             if (oldtask == null||oldtask.isCancelled() || oldtask.isFinished())
             {
                 // Resetting to 1 before the task is created makes the new CommandProcessor
                 // request page 1.
                 this.PageCurrent=1;
                 ManagedTask task=new ManagedTask(activity,taskManager);
                 task.setProgressContainer(pgcontainer);
                 task.setTaskListener(new CommandProcessor());
                 taskManager.addOperationTask("login",task);        
             }
        }
    }
    
    /**
     * Task listener: doInBackground runs the request off the UI thread, onPostExecute updates the
     * view, and onCanceled stops an in-flight request.
     */
    private class CommandProcessor implements TaskListener
    {
        private boolean isCanceled;
        private SoapRequest request;
        private SalesGoodsInfo[] goods;
        private Response resp;
        /**
         * Captures PageCurrent when the processor is created; MoreClick overwrites it with the
         * next page number before the task starts.
         */
        private int page = PageCurrent;

        public void doInBackground()
        {
            // A cancel that arrives before the work starts skips the request entirely.
            if (this.isCanceled)
                return;
            
            /*取得楼层促销商品*/
            Command command;
            command = new Command();
            command.setCommandUrl(Util.getUrlBase()+"SalesGoods.asmx");// 设置Url
            command.setAction("GetFloorInfo");
            command.addParameter("PageSize", PageSize);          
            command.addParameter("PageCurrent", page);          
            this.request = new SoapRequest();
            // The request is kept in a field so onCanceled can abort it while sendCommand is
            // running.
            this.resp = request.sendCommand(command);
            
            // On failure goods stays null and onPostExecute returns without changing the view or
            // showing a message.
            if (this.resp.isSuccess())
            {
                DomHelper[] floorInfoResult = this.resp.getDomHelper().getStructValue("GetFloorInfoResult");
                DomHelper[] dhresult = null;
                // Only the first GetFloorInfoResult struct is read; its Jc_SalesGoods entries
                // become the goods.
                if(floorInfoResult!=null)dhresult=floorInfoResult[0].getStructValue("Jc_SalesGoods");
                int count=0;
                if (dhresult != null)
                {
                    // The array has one SalesGoodsInfo per returned entry, parsed in order, so the
                    // list keeps the server's order.
                    this.goods = new SalesGoodsInfo[dhresult.length];
                    for (count = 0; count < dhresult.length; count++)
                    {
                        this.goods[count]=new SalesGoodsInfo();
                        this.goods[count].parse(dhresult[count]);
                    }  
                    // Images are downloaded here in the background so row views can show them
                    // without network work on the UI thread; goods with a null or empty image URL
                    // get no drawable.
                    for(int i=0;i<goods.length;i++)
                    {
                        if(goods[i].getGoodsimage()!=null&&goods[i].getGoodsimage().length()>0)
                        {
                            Drawable drawable=Util.getDrawableFromUrl(goods[i].getGoodsimage());
                            goods[i].setGoodsImgDrawable(drawable);
                        }
                    }
                } else this.goods = new SalesGoodsInfo[0];    
            }  
        }

        /**
         * Sets the flag first so both doInBackground and onPostExecute see the cancel, then aborts
         * any request already sent.
         */
        public void onCanceled()
        {
            this.isCanceled = true;
            if(request!=null)request.cancel();
        }

        public void onPostExecute()
        {
            // A cancelled task leaves both the view and PageCurrent unchanged.
            if (this.isCanceled)return;
            if(this.resp==null||!this.resp.isSuccess())return;
            // A successful response with no goods shows the failure toast and keeps the current
            // list.
            if (this.goods != null && this.goods.length > 0)
            {
            // PageCurrent advances only here, after a non-empty page, so a failed or empty "more"
            // request leaves the page number unchanged.
            PageCurrent = page;
            setLoadedView(goods);
            } else Toast.makeText(activity, "获取促销数据失败", Toast.LENGTH_LONG).show();
        }    
    }
}
