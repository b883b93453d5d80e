/*
 * Shows the signed-in account's pocket-money ledger as a header, holding the photo, name and
 * running balance, above a list of transactions. The header's photo and name come from the user
 * passed in the intent. Data is read first from a locally saved copy of the last server reply and
 * then from the network, and both paths go through parseData, which rebuilds the shared
 * transactionArray and the balance. The menu either opens a payment portal or walks the user
 * through amount, beneficiary lookup and confirmation before postTransaction sends a DEBIT
 * transfer. A transaction the server accepts is appended locally by updateTransactions instead of
 * refetching the list.
 */
package com.norvivia.newlms.PocketMoney;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBaseAdapter;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONArray;

public class PocketMoneyActivity extends ManagedActivity {
    ListView listView;
    /**
     * Backing list shared by the adapter, parseData and updateTransactions; it is changed in place
     * so the adapter built in onCreate keeps seeing the current entries.
     */
    ArrayList<Transaction> transactionArray = new ArrayList<>();
    User user;
    TransactionAdapter transactionAdapter;
    TextView balance;

    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pocket_money);
        listView=findViewById(R.id.ListView10);
        setTitle("My Pocket Money");

        // The header's name and photo come from the JSON string extra "data", while the ledger is
        // fetched by the signed-in account's id, not by this user's.
        user=new User().fromJSONObject(getIntent().getStringExtra("data"));

        mSwipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                connect();
            }
        });

        View header=getLayoutInflater().inflate(R.layout.balance_header,null);

        CircleImageView image= header.findViewById(R.id.imageView6);
        TextView fullname=header.findViewById(R.id.textView10);
        balance=header.findViewById(R.id.textView8);

        fullname.setText(user.getFullName());
        global.loadWebImage(image, user.getImageUrl(), this, user.getFullName());

        // Keeps a second balance header from being added if the ListView already has one.
        if(listView.getHeaderViewsCount()<1){
            listView.addHeaderView(header);
        }
        transactionAdapter=new TransactionAdapter(transactionArray,this);
        listView.setAdapter(transactionAdapter);

        // Run via post so it executes after the view is attached and the spinner can show. The
        // cached reply is parsed first so the list appears at once, then connect replaces it with
        // the server's copy.
        mSwipeRefreshLayout.post(()-> {
            mSwipeRefreshLayout.setRefreshing(true);
            parseData(global.readrec(getMyAccountSingleton().getId()+"_pocketmoney"));
            connect();
        });
    }

    /**
     * Fetches the account's transactions for the current school without a progress dialog, since
     * the swipe spinner already shows activity. Both outcomes stop the spinner, and a successful
     * reply is cached under the same key onCreate reads before it is parsed.
     */
    void connect(){
        InternetReader reader=new InternetReader(this);
        reader.setUrl("schoolfunctions.php?getmypocketmoney=true");
        reader.addParams("myid", getMyAccountSingleton().getId());

        reader.addParams("school_id",getCurrentSchoolSingleton().getId());

        reader.setShowProgress(false);

        reader.setProgressMessage("Contacting server. Please wait");
        reader.setOnInternetCompleteListener(result->{
            mSwipeRefreshLayout.setRefreshing(false);
            global.saverec(getMyAccountSingleton().getId()+"_pocketmoney",result);
            parseData(result);
        });
        reader.setOnErrorListener(error->{
            mSwipeRefreshLayout.setRefreshing(false);
            toast("Could not connect.");
        });
        reader.start();
    }



    /**
     * Rebuilds the list from a JSON array of transaction objects. The list is cleared before
     * parsing, so a reply that throws partway leaves only the entries read so far, and the balance
     * text keeps its previous value because the exception skips setText.
     */
    void parseData(String result){
        try{
            transactionArray.clear();
            JSONArray array=new JSONArray(result);
            for(int a=0;a<array.length();a++){
                transactionArray.add(new Transaction(array.getJSONObject(a)));
            }
            transactionAdapter.notifyDataSetChanged();

            // Uses the device locale's grouping, e.g. 12500 shows as "₦12,500" in an English
            // locale.
            balance.setText("₦"+ NumberFormat.getInstance().format(getBalance(transactionArray)));
        }catch(Exception ignored){

        }
    }


    /**
     * Sums getRealAmount over every transaction into an int, so an empty list yields 0.
     */
    private int getBalance(ArrayList<Transaction> list){
        int balance=0;

        for(Transaction t: list){
            balance+=t.getRealAmount();
        }
        return balance;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pocketmoney, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true below, whether it is handled or not.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_fund) {
            newTransaction("CREDIT");
            return true;
        }else if(id==R.id.action_new){
            // Two nested dialogs: the amount from the first is carried into the phone-number step,
            // and the user found for that number goes to transferFund. Cancelling either dialog
            // ends the flow.
            showTextProviderDialog("How much do you want to transfer", "", InputType.TYPE_CLASS_NUMBER, new StringSelectionListener() {
                @Override
                public void onSelection(String amount) {
                    showTextProviderDialog("Enter phone number of beneficiary", "", InputType.TYPE_CLASS_NUMBER, new StringSelectionListener() {
                        @Override
                        public void onSelection(String phoneNumber) {
                            new FunctionCaller(PocketMoneyActivity.this).findUser(phoneNumber,object->{
                                transferFund((User)object, amount);
                            });
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                }

                @Override
                public void onCancel() {

                }
            });
        }

        return true;
    }

    /**
     * Asks for confirmation, then posts a DEBIT from the signed-in account with the transfer flag
     * set and the looked-up user's id as beneficiary.
     */
    private void transferFund(User user, String amount) {
        showAlert("Transfer ₦"+amount+ " to "+user.getFullName()+"?", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                postTransaction("DEBIT", amount, "Transfer to "+ user.getFullName(), user.getId(), true);
            }

            @Override
            public void onCancel() {

            }
        }, "Transfer", "Cancel");
    }

    /**
     * Only CREDIT does anything: it opens the payment portal for the signed-in account, and other
     * types are ignored.
     */
    private void newTransaction(String type){
        if(type.equalsIgnoreCase("CREDIT")){
            new FunctionCaller(this).openPayPortal(getMyAccountSingleton(), "", "", "Pocket Money");
        }

    }

    /**
     * Sends one transaction behind a progress dialog and shows the server's reply text as it came.
     * The entry is added locally only after the user dismisses that alert. On a network error,
     * Retry sends the same arguments again.
     */
    final void postTransaction(final String type, String amount, String description, String beneficiaryId, boolean isTransfer){
        InternetReader reader=new InternetReader(this);
        reader.setUrl("schoolfunctions.php?newpocketmoneytransaction=true");
        reader.addParams("myid",getMyAccountSingleton().getId());
        reader.addParams("school_id",getCurrentSchoolSingleton().getId());
        reader.addParams("desc",description);
        reader.addParams("amount",amount);
        reader.addParams("type",type);
        if(isTransfer){
            reader.addParams("transfer", "true");
            reader.addParams("beneficiary", beneficiaryId);
        }
        reader.setShowProgress(true);
        reader.setProgressMessage("Contacting server. Please wait");
        reader.setOnInternetCompleteListener(result-> {
            showAlert(result, new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    // Any other reply is the server's reason for refusing the transaction.
                    if ("Transaction successful".equals(result)) updateTransactions(Integer.parseInt(amount), type, description);
                }

                @Override
                public void onCancel() {

                }
            }, "OK");
        });
        reader.setOnErrorListener(s-> showAlert("Could not update transaction. Please retry", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                postTransaction(type, amount, description, beneficiaryId, isTransfer);
            }

            @Override
            public void onCancel() {

            }
        }, "Retry"));
        reader.start();
    }

    /**
     * Appends a locally built entry for the signed-in account, dated now, so the list and balance
     * change without a refetch. It is not written to the cache, and the next connect replaces it
     * with the server's list. This balance is formatted by Application.formatCurrency, not by the
     * NumberFormat path in parseData.
     */
    final void updateTransactions(int amount, String type, String description) {
        Transaction t = new Transaction();
        t.setUser(getMyAccountSingleton());
        t.setDate(Global.getDate());
        t.setAmount(String.valueOf(amount));
        t.setType(type);
        t.setDescription(description);

        transactionArray.add(t);
        transactionAdapter.notifyDataSetChanged();
        runOnUiThread(() -> balance.setText(Application.formatCurrency(String.valueOf(getBalance(transactionArray)))));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request 610 with RESULT_OK and posts the int extra "amount" as a CREDIT,
        // using 0 if the extra is absent. isTransfer is false, so the beneficiary id passed here
        // is not sent.
        if(requestCode==610 && resultCode== RESULT_OK){
            postTransaction("CREDIT", String.valueOf(data.getIntExtra("amount", 0)), "Funded pocket money", getMyAccountSingleton().getId(), false);
        }

    }

    /**
     * Binds each Transaction in transactionArray to a transaction_item row.
     */
    class TransactionAdapter extends MyBaseAdapter{

        public TransactionAdapter(ArrayList<?> list, ManagedActivity activity) {
            super(list, activity);
        }

        @Override
        public int getLayout(int position) {
            return R.layout.transaction_item;
        }

        @Override
        public View getView(View convertView, int position) {
            TextView name=convertView.findViewById(R.id.senderName);
            TextView amount=convertView.findViewById(R.id.amount);
            TextView date=convertView.findViewById(R.id.sender_time);
            TextView comment=convertView.findViewById(R.id.comment);
            Transaction transaction=(Transaction)getArrayList().get(position);
            name.setText(transaction.getUser().getFullName());
            amount.setText(transaction.getFormattedAmount());
            date.setText(Application.formatDate(transaction.getDate()));
            comment.setText(transaction.getDescription());

            // The transaction's getColor supplies a color resource id, which is resolved against
            // the application context.
            amount.setTextColor(ContextCompat.getColor(PocketMoneyActivity.this.getApplicationContext(), transaction.getColor()));
            return convertView;
        }
    }
}
