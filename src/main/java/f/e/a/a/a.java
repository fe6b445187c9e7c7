package f.e.a.a;

public interface a {

    void a();

    boolean b();

}
