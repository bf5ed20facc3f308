/*
 * Plain data for one server row bound by ServerListAdapter.
 */
package app.account;

public class ServerItem {
    public String name;
    public String description;
    public Integer type;
    public Boolean autoLoginEnabled;
    public Long id;
}
