/*
 * Fetches blog posts as JSON over plain HTTP GET and registers or removes device tokens through
 * SOAP calls. The four post readers each build a query URL on URL_PLUGIN, read the whole response
 * body, and map each post object's id, title, content, url, author name and date into a BlogPost.
 * None of them throws; on a network or JSON error they print the stack trace and return what they
 * have so far, which is an empty or partly filled list, or null for a single post. The two token
 * methods send a SoapObject through callWS, which wraps it in an envelope and posts it to URL. All
 * members are static, and the only shared state is the constant endpoints.
 */
package com.pelsavik.dicasdemulher.ws;

import android.content.Context;

import com.pelsavik.dicasdemulher.basicas.BlogPost;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WSRequest {
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String URL = "http://www.blog-service.example/blogs/api/BlogsWS.asmx?WSDL";
	private static final String URL_PLUGIN = "http://www.tips-blog.example/otYv7yHrc1p9/";
	
	public WSRequest()
	{
		
	}
	
	/**
	 * Same as page 1 of the paged listing, so at most ten posts because the query asks for
	 * count=10.
	 */
	public static ArrayList<BlogPost> GetBlogPostByBlogIdTop10(){
		return GetBlogPostsByPageIndex(1);
	}
	
	public static ArrayList<BlogPost>  GetBlogPostsByPageIndex(int pageIndex){
		
		// For pageIndex 3 this asks for "get_posts/?count=10&page=3". Pages are numbered from 1,
		// as the top-ten call shows.
		String GET_URL = WSRequest.URL_PLUGIN + "get_posts/?count=10&page=" + pageIndex;
		ArrayList<BlogPost> returnValue = new ArrayList<BlogPost>();
		try {

			URL obj = new URL(GET_URL);
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			con.setRequestMethod("GET");

			// readLine strips line breaks, so the body is joined into one line, and the JSON
			// parser does not need them.
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String inputLine;
			StringBuffer response = new StringBuffer();

			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();
			
			if (response != null) {
				JSONObject json = new JSONObject(response.toString());
				if (json != null) {
					// getJSONArray throws JSONException when "posts" is missing, so that case ends
					// up in the catch below with an empty list.
					JSONArray jsonPostsArray = json.getJSONArray("posts");
					if (jsonPostsArray != null) {

						JSONObject jsonPost;
						BlogPost item;
						for (int i = 0; i < jsonPostsArray.length(); i++) {
							jsonPost = jsonPostsArray.getJSONObject(i);

							item = new BlogPost();
							// Any missing key or wrong type here throws JSONException and leaves
							// the loop, so the caller gets only the posts added before the bad
							// one.
							item.setId(jsonPost.getInt("id"));
							item.setTitle(jsonPost.getString("title"));
							item.setContent(jsonPost.getString("content"));
							item.setLink(jsonPost.getString("url"));
							item.setWriter(jsonPost.getJSONObject("author").getString("name"));
							try {
								// A date that does not parse is only logged, and the post is still
								// added with the other fields set.
								item.setPublishDateString(jsonPost.getString("date"), "dd/MM/yyyy HH:mm");
							} catch (ParseException e) {

								e.printStackTrace();
							}

							returnValue.add(item);
						}
					}
				}
			}

			// This success return and the one after the catches give back the same list object, so
			// any posts parsed before an exception are kept.
			return returnValue;

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}


		return returnValue;
	}

	
	public static ArrayList<BlogPost>  GetBlogPostsBySearch(String searchText, int pageIndex){
		
		ArrayList<BlogPost> returnValue = new ArrayList<BlogPost>();
		try {

			// the search text is encoded so that spaces and '&' stay inside the query value
			String GET_URL = WSRequest.URL_PLUGIN + "get_search_results/?search="+URLEncoder.encode(String.valueOf(searchText), "UTF-8")+"&page="+pageIndex+"&count=10";
			URL obj = new URL(GET_URL);
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			con.setRequestMethod("GET");

			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String inputLine;
			StringBuffer response = new StringBuffer();

			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();
			
			if (response != null) {
				JSONObject json = new JSONObject(response.toString());
				if (json != null) {
					JSONArray jsonPostsArray = json.getJSONArray("posts");
					if (jsonPostsArray != null) {

						JSONObject jsonPost;
						BlogPost item;
						for (int i = 0; i < jsonPostsArray.length(); i++) {
							jsonPost = jsonPostsArray.getJSONObject(i);

							item = new BlogPost();
							item.setId(jsonPost.getInt("id"));
							item.setTitle(jsonPost.getString("title"));
							item.setContent(jsonPost.getString("content"));
							item.setLink(jsonPost.getString("url"));
							item.setWriter(jsonPost.getJSONObject("author").getString("name"));
							try {
								item.setPublishDateString(jsonPost.getString("date"), "dd/MM/yyyy HH:mm");
							} catch (ParseException e) {

								e.printStackTrace();
							}

							returnValue.add(item);
						}
					}
				}
			}

			return returnValue;

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}


		return returnValue;
	}
	
	
	/**
	 * Registers a token for the fixed blogId 2 and ignores the SOAP result. Any failure is printed
	 * to stderr and never reaches the caller.
	 */
	public static void InsertAndroidDeviceToken(String deviceToken) 
	{
		// The second argument becomes the SOAP operation name, and callWS also uses it to build
		// the SOAPAction.
		SoapObject request = new SoapObject(NAMESPACE, "InserAndroidtDeviceToken");  //name space & method name
		request.addProperty("deviceToken", deviceToken);  
		request.addProperty("blogId", 2);

		try 
		{
			callWS(request);
		}
		catch (Exception e) {
			System.err.println(e);
		}
	}

	/**
	 * Mirrors the insert call with the delete operation and the same fixed blogId. The Context
	 * parameter is not read.
	 */
	public static void DeleteAndroidDeviceToken(String deviceToken, Context context){
		
		SoapObject request = new SoapObject(NAMESPACE, "DeleteAndroidDeviceToken");  //name space & method name
		request.addProperty("deviceToken", deviceToken);  
		request.addProperty("blogId", 2);
		
		try 
		{
			callWS(request);
		}
		catch (Exception e) {
			System.err.println(e);
		}
	}
	
	/**
	 * Unlike the list readers, this reads a single "post" object and returns null when the request
	 * or parsing fails before the BlogPost is created.
	 */
	public static BlogPost GetBlogPostById(int blogPostId){
		String GET_URL = WSRequest.URL_PLUGIN + "get_post/?id=" + blogPostId;
		BlogPost item = null;
		
		try {

			URL obj = new URL(GET_URL);
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			con.setRequestMethod("GET");

			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String inputLine;
			StringBuffer response = new StringBuffer();

			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();
			
			if (response != null) {
				JSONObject json = new JSONObject(response.toString());
				if (json != null) {
					JSONObject jsonPost = json.getJSONObject("post");
					if (jsonPost != null) {

							// The item is assigned before its fields are filled, so an exception
							// on a later field returns a partly filled post instead of null.
							item = new BlogPost();
							item.setId(jsonPost.getInt("id"));
							item.setTitle(jsonPost.getString("title"));
							item.setContent(jsonPost.getString("content"));
							item.setLink(jsonPost.getString("url"));
							item.setWriter(jsonPost.getJSONObject("author").getString("name"));
							try {
								item.setPublishDateString(jsonPost.getString("date"), "dd/MM/yyyy HH:mm");
							} catch (ParseException e) {

								e.printStackTrace();
							}
					}
				}
			}

			return item;

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}


		return item;
	}

	public static ArrayList<BlogPost> GetBlogPostsByCategorySlug(String slug, int pageIndex){
		// The slug goes into the query as given, with no URL encoding, unlike the search text.
		String GET_URL = WSRequest.URL_PLUGIN + "get_category_posts/?count=10&category_slug=" + slug + "&page=" + pageIndex;
		
		ArrayList<BlogPost> returnValue = new ArrayList<BlogPost>();
		try {

			URL obj = new URL(GET_URL);
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			con.setRequestMethod("GET");

			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String inputLine;
			StringBuffer response = new StringBuffer();

			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();
			
			if (response != null) {
				JSONObject json = new JSONObject(response.toString());
				if (json != null) {
					JSONArray jsonPostsArray = json.getJSONArray("posts");
					if (jsonPostsArray != null) {

						JSONObject jsonPost;
						BlogPost item;
						for (int i = 0; i < jsonPostsArray.length(); i++) {
							jsonPost = jsonPostsArray.getJSONObject(i);

							item = new BlogPost();
							item.setId(jsonPost.getInt("id"));
							item.setTitle(jsonPost.getString("title"));
							item.setContent(jsonPost.getString("content"));
							item.setLink(jsonPost.getString("url"));
							item.setWriter(jsonPost.getJSONObject("author").getString("name"));
							try {
								item.setPublishDateString(jsonPost.getString("date"), "dd/MM/yyyy HH:mm");
							} catch (ParseException e) {

								e.printStackTrace();
							}

							returnValue.add(item);
						}
					}
				}
			}

			return returnValue;

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}


		return returnValue;
	}
	
	/**
	 * Builds a SOAP 1.1 envelope with ksoap2's .NET flag set, which changes how request parameters
	 * are serialized for .NET-style services.
	 */
	private static SoapSerializationEnvelope createEnvolope(SoapObject request){
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);  
        envelope.dotNet = true;				    
        envelope.setOutputSoapObject(request);
        return envelope;
    }
	
	/**
	 * Callers must build the request with NAMESPACE, because the action string is that namespace
	 * followed by the operation name. Transport and parse errors are thrown to the caller.
	 */
	private static Object callWS(SoapObject request) throws IOException, XmlPullParserException
	{
		SoapSerializationEnvelope envelope = createEnvolope(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);  

        androidHttpTransport.call(NAMESPACE + request.getName(), envelope);
		// Returns the body's result object. Both token methods discard it.
		return envelope.getResponse();  
	}
}
