package com.obnoria.zyeducation.organisation;

import android.widget.EditText;
import android.widget.TextView;

import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.organ.OrganInfoActivity;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** F6: the approved organisation edits its intro, address and pictures. */
public class OrganInfoTest extends OrganTestBase {

    @Test
    public void editInfo() {
        String org = organ("13960000051");
        OrganInfoActivity a = launch(OrganInfoActivity.class, null);
        waitFor("the info", () -> a.getSelectList().size() == 1);
        assertEquals("审核成功", ((TextView) a.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("机构0051", ((TextView) a.findViewById(R.id.editName)).getText().toString());
        assertFalse(a.findViewById(R.id.editName).isEnabled());
        ((EditText) a.findViewById(R.id.editIntro)).setText("少儿舞蹈与美术");
        ((EditText) a.findViewById(R.id.editAddress)).setText("人民路9号");
        rows(a, R.id.rvImgs, 2).getChildAt(1).findViewById(R.id.linImg).performClick();
        pick(a, "stage.png");
        waitFor("the picture", () -> a.getSelectList().size() == 2);
        a.findViewById(R.id.btnRightText).performClick();
        toast("提交成功");
        assertTrue(a.isFinishing());
        Map<String, Object> o = row("organs", "userId", org);
        assertEquals("少儿舞蹈与美术", o.get("synopsis"));
        assertEquals("人民路9号", o.get("mechanismAddress"));
        String[] pictures = o.get("mechanismImgs").toString().split(",");
        assertEquals("uploadFile/seed-bbf7d0.png", pictures[0]);
        assertTrue(pictures[1].endsWith(".jpg"));
    }
}
