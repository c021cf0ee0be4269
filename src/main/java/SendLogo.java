/*
 * Applet that uploads a chosen image file, or removes or restores a logo, by calling CGI scripts
 * on the host it was loaded from. start reads the LANG, IMGNAME and MAXLENKB parameters and builds
 * two buttons and two dialogs. actionPerformed then dispatches on the button's action command.
 * Removal runs on the event thread; upload runs on a new thread that streams a name line and then
 * the file bytes while updating a progress label. Both outcomes are reported by clearing the
 * shared result dialog, adding one label and showing it.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

public class SendLogo extends Applet implements ActionListener, WindowListener {

  private Color blu_scuro = new Color (10335693);
  private Color blu_chiaro = new Color (6656945);
  private int exit_premature =0;

  /**
   * File name and directory picked in the last file dialog, set by the upload thread and reused in
   * its error message.
   */
  String f_file;

  String f_dir;

  public FileDialog loadsel;

  public final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

 /**
  * Each row is one message and the column is the language: index 0 English, 1 Italian, selected by
  * myLang. Row 2 is rewritten in start according to IMGNAME.
  */
 static final String progStr[][]={{"English","Italiano"},{"Upload Logo","Spedisci Logo"},{"Remove Logo","Rimuovi Logo"},
                                  {"Please Wait...","Attendere prego..."},
                                  {"Transferring data, Please Wait...","Trasferimento in corso ..."},{"Logo Upload","Spedizione Logo"},
                                  {"Sending file: ","Trasferimento: "},{"Upload Succesfull","Operazione Completata"},
		                  {"Error in upload for ","Errore nel trasferimento di "},{"Remove Succesfull","Rimozione Completata"},
				  {"Remove Logo","Rimozione Logo"},{"Choosen file is too long", "File scelto troppo lungo"}};

 /**
  * Column index into progStr; a LANG value other than 0 or 1 makes the label lookups in start
  * throw ArrayIndexOutOfBoundsException.
  */
 public int myLang=0;

  public void init() {

  }

    // applet parameters
    int maxSizeKb=150;
    /**
     * Null selects the default logo scripts; any non-null value, blank included, selects the extra
     * scripts and is sent as the image name.
     */
    String filename=null;

  public void start(){

    // A revisited page calls start again; the controls and dialogs are built only once.
    if(filesendDialog!=null) return;

    // A non-numeric LANG makes parseInt throw, so start ends before any control is built.
    if(this.getParameter("LANG")!=null) myLang=Integer.parseInt(this.getParameter("LANG"));

    // applet parameter: logo filename
    if(this.getParameter("IMGNAME")!=null){
      // the parameter is defined, but it can be blank
      filename=this.getParameter("IMGNAME");
    }
    // Without IMGNAME the second button removes the default logo, otherwise it is labelled as
    // restoring the named one.
    if (filename==null) {
        progStr[2][0]="Remove Logo";
        progStr[2][1]="Rimuovi Logo";
    }else if(filename!=null){
        progStr[2][0]="Restore Logo";
        progStr[2][1]="Ripristina Logo";
    }
    
    loadsel=new FileDialog(new Frame(),"Select Image to Send",FileDialog.LOAD);

    // applet parameter: image max size
    if(this.getParameter("MAXLENKB")!=null) maxSizeKb=Integer.parseInt(this.getParameter("MAXLENKB"));

    //Background color
    setBackground(blu_chiaro);
    setForeground(Color.white);

    //Upload button
    Button buttpresse=new Button(progStr[1][myLang]);
    buttpresse.setFont(new Font("Arial",Font.BOLD,12));
    buttpresse.setBackground(Color.lightGray);
    buttpresse.setForeground(Color.black);
    buttpresse.addActionListener(this);
    buttpresse.setActionCommand("buttpres");
    this.add(buttpresse);

    //Remove / restore button
    Button remopresse=new Button(progStr[2][myLang]);
    remopresse.setFont(new Font("Arial",Font.BOLD,12));
    remopresse.setBackground(Color.lightGray);
    remopresse.setForeground(Color.black);
    remopresse.addActionListener(this);
    remopresse.setActionCommand("remopres");
    this.add(remopresse);
    //Set Layout
    setLayout(new GridLayout(1, 0));

    //Dialog which shows the upload progress
    imgwaitWindow= new Dialog(new Frame(),progStr[3][myLang], false);
    imgwaitWindow.setBackground(blu_chiaro);
    imgwaitWindow.setForeground(Color.black);
    // Centers the 360x90 dialog: on a 1920x1080 screen it sits at x=960-180=780, y=540-45=495.
    imgwaitWindow.setBounds(screenSize.width/2-180,screenSize.height/2-45,360,90);
    imgwaitWindow.setLayout(gr_lo_0_1);
    imgwaitWindow.add(new Label(progStr[4][myLang],Label.CENTER));
    imgwaitWindow.add(imgwaitStatus);
    imgwaitWindow.addWindowListener(this);

    //Dialog which informs user about the result of an operation
    filesendDialog= new Dialog(new Frame(),progStr[5][myLang], false);
    filesendDialog.setBounds(screenSize.width/2-100,screenSize.height/2-35,200,70);
    filesendDialog.setLayout(gr_lo_0_1);
    filesendDialog.setBackground(blu_chiaro);
    filesendDialog.setForeground(Color.black);
    filesendDialog.addWindowListener(this);

  }


    Label imgwaitStatus = new Label("                                         ",Label.CENTER);
    Dialog imgwaitWindow;
    Dialog filesendDialog;
    /**
     * Zero rows and one column, so each added component gets its own row; both dialogs use it.
     */
    private GridLayout gr_lo_0_1 = new GridLayout(0,1);


  public void actionPerformed(ActionEvent ae){


    // Runs on the event thread, so the applet does not respond until the whole response has been
    // read.
    if(ae.getActionCommand()=="remopres"){
      try{
        filesendDialog.removeAll();
        filesendDialog.setTitle(progStr[10][myLang]);

      String url_dest="";
      if(filename==null)  url_dest="/cgi-bin/logo_remove.sh";
      else url_dest="/cgi-bin/logo_extra_remove.cgi";

      // Only the code base host is kept, so the request always goes to the default HTTP port.
      URLConnection urlconn=new URL("http://"+getCodeBase().getHost()+
                                    url_dest).openConnection();
      
      if(filename!=null){ //extra logo: the server needs its name
          // Output must be enabled before getOutputStream; writing a body turns the request into a
          // POST.
          urlconn.setDoOutput(true);
          PrintWriter wr =new PrintWriter(urlconn.getOutputStream());
          wr.println(filename);
          wr.close();
      }
      
      // getInputStream waits for the reply, and an HTTP error status throws here, so the success
      // label is never added.
      BufferedReader rd = new BufferedReader(new     InputStreamReader(urlconn.getInputStream()));

      // the response is read and discarded
      String line;
      while ((line = rd.readLine()) != null) {
      }
      rd.close();

      filesendDialog.add(new Label(progStr[9][myLang],Label.CENTER));
      filesendDialog.setVisible(true);
      }catch(Exception e)
      {
        // On failure only a console message is printed; the result dialog stays hidden.
        System.err.println("error deleting logo");
      }
    }




    if(ae.getActionCommand()=="buttpres"){ // Image transfer
    // A separate thread keeps the file dialog and the transfer off the event thread.
    new Thread(){
      public void run(){
       try{
        loadsel.show();
        // getFile returns null when the user cancels.
        f_file=loadsel.getFile();
        f_dir=loadsel.getDirectory();
        filesendDialog.removeAll();
        filesendDialog.setTitle(progStr[5][myLang]);
        File infile = new File(f_dir + f_file);

        // With the default maxSizeKb of 150 the limit is 153600 bytes; a 153601-byte file shows
        // the too-long message and nothing is sent.
        if(infile.length()>(maxSizeKb*1024)){
            filesendDialog.add(new Label(progStr[11][myLang],Label.CENTER));
            filesendDialog.setVisible(true);
            return;
        }

        // After a cancel no dialog is shown at all.
        if (f_file!=null){ //not canceled
          imgwaitWindow.setVisible(true);
            try (FileInputStream isf = new FileInputStream(infile)) { // closed also when the transfer fails
            int nread;
            long nwritten = 0;
            long totalsize = infile.length();

            imgwaitStatus.setText(progStr[6][myLang] + f_file + " " + nwritten + "/" + totalsize);

      String url_dest="";
      if(filename==null)  url_dest="/cgi-bin/logo_upload.cgi";
      else url_dest="/cgi-bin/logo_extra_upload.cgi";
      URLConnection urlconn=new URL("http://"+getCodeBase().getHost()+
                                    url_dest).openConnection();
      urlconn.setDoOutput(true);
      OutputStream filetosend = urlconn.getOutputStream();

            int bufsize = 8192;
            byte[] buf = new byte[bufsize];

            // first line: name of the image on the server
            String str = "custom_logo.jpg";
            if(filename!=null) str = filename;

          filetosend.write(str.getBytes());
          // CR LF ends the name line so the raw image bytes follow directly.
          filetosend.write(13); //line terminator: byte 13
          filetosend.write(10); //line terminator: byte 10

          while ((nread = isf.read(buf)) != -1){

            filetosend.write(buf, 0, nread);
            nwritten += nread;
            // Progress reads as written/total, e.g. 16384/40000 after two full buffers.
            imgwaitStatus.setText(progStr[6][myLang] + f_file + " " + nwritten + "/" + totalsize);
          }
      // Closing the stream completes the request body; the next getInputStream sends it and throws
      // on an error status, so success is reported only after the server accepted it.
      filetosend.close();

      BufferedReader rd = new BufferedReader(new InputStreamReader(urlconn.getInputStream()));
            rd.close();

      filesendDialog.add(new Label(progStr[7][myLang], Label.CENTER));
      imgwaitWindow.setVisible(false);
      filesendDialog.setVisible(true);
            }
        }
       }catch(Exception e){
        // Any failure, including a missing file, hides the progress dialog and shows the error
        // label with the chosen file name.
        imgwaitWindow.setVisible(false);
        filesendDialog.add(new Label(progStr[8][myLang]+f_file, Label.CENTER));
        System.err.println(e);
        filesendDialog.setVisible(true);
      }
      }

    }.start();

    }
  }


  public void windowActivated(WindowEvent e) {

  }

  public void windowClosed(WindowEvent e) {

  }

  public void windowClosing(WindowEvent e) {
    // Closing only hides the dialog, so the same instance can be refilled and shown again.
    e.getWindow().setVisible(false);

  }

  public void windowDeactivated(WindowEvent e) {

  }

  public void windowDeiconified(WindowEvent e) {

  }

  public void windowIconified(WindowEvent e) {

  }

  public void windowOpened(WindowEvent e) {

  }

    public String getAppletInfo() {
        return "SendLogo applet\nby Example Author 2005\nfor Example Customer\n";
    }

}
